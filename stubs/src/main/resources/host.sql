-- Stand-in host database: the host platform's tables that the plug-ins read, with sample data.
-- H2 in PostgreSQL mode, made anew at every start of the host.

create table users (username varchar(100) primary key, password varchar(100), skin varchar(20));
create table groupmembers (groupname varchar(100), username varchar(100));
create table rights (username varchar(100), rightname varchar(200));
create table systemparameters (name varchar(100) primary key, paramvalue varchar(1000));
create table translations (textkey varchar(200), language varchar(10), translation varchar(1000));

-- Process definitions: a package's processes, their data fields (types as in Types, with the
-- value a new process starts with) and their
-- activities; each activity has one action, to nextid, or completing the process when nextid is
-- null, accepted only when the ';'-separated variables of required are filled.
create table processdefinitions (id varchar(100) primary key, packageid varchar(100));
create table datafields (processdefid varchar(100), id varchar(100), type varchar(20), seq int,
    initialvalue varchar(1000));
create table activitydefinitions (processdefid varchar(100), id varchar(100), seq int, action varchar(100),
    nextid varchar(100), required varchar(1000));

-- Workflow instances.
create sequence workflow_seq start with 100;
create table processstates (oid bigint primary key, name varchar(50));
create table activitystates (oid bigint primary key, name varchar(50));
create table processes (oid bigint primary key, id varchar(100) unique, state bigint, processdefid varchar(100));
create table activities (oid bigint primary key, id varchar(100), process bigint, processid varchar(100),
    activitydefid varchar(100), state bigint, resourceid varchar(100));
create table assignmentstable (activity bigint, resourceid varchar(100));

insert into processstates values (1000000, 'open.running'), (1000004, 'closed.completed');
insert into activitystates values (1000001, 'open.running'), (1000007, 'closed.completed');

insert into users values ('anna', 'anna1', 'default'), ('piotr', 'piotr1', 'dark'), ('ewa', 'ewa1', 'highContrast');
insert into groupmembers values ('planners', 'piotr'), ('accounting', 'ewa');
insert into rights values ('anna', 'system.workflow.processes.create.meeting');
insert into systemparameters values ('CustomHolidays', '12-24;12-31;05-02');
insert into translations values ('calendar.processes', '', 'Meetings calendar'),
    ('meetings.meeting', '', 'Meeting'), ('meetings.meeting', 'pl', 'Spotkanie'),
    ('meetings.meeting.title', '', 'Title'), ('meetings.meeting.urgent', '', 'Urgent'),
    ('meetings.meeting.amount', '', 'Budget');

-- The sample process: a meeting, planned, then held.
insert into processdefinitions values ('meeting', 'meetings');
insert into datafields values ('meeting', 'startdate', 'DATETIME', 1, null), ('meeting', 'enddate', 'DATETIME', 2, null),
    ('meeting', 'title', 'STRING', 3, 'New meeting'), ('meeting', 'tags', 'STRING_ARRAY', 4, null),
    ('meeting', 'urgent', 'BOOLEAN', 5, 'false'), ('meeting', 'amount', 'FLOAT', 6, null);
insert into activitydefinitions values ('meeting', 'plan', 1, 'schedule', 'hold', 'amount'),
    ('meeting', 'hold', 2, 'close', null, '');
create table pm_idx_meeting (id bigint primary key, processid varchar(100), startdate varchar(19),
    enddate varchar(19), title varchar(1000), tags varchar(1000), urgent varchar(5), amount double precision);

-- Sample meetings in the current month.
set @m = cast(date_trunc('MONTH', current_date) as timestamp);
insert into processes values (1, 'meeting_1', 1000000, 'meeting'), (2, 'meeting_2', 1000000, 'meeting'),
    (3, 'meeting_3', 1000004, 'meeting'), (4, 'meeting_4', 1000000, 'meeting'), (5, 'meeting_5', 1000000, 'meeting');
insert into activities values (11, '11_plan', 1, 'meeting_1', 'plan', 1000001, 'anna'),
    (21, '21_plan', 2, 'meeting_2', 'plan', 1000007, 'anna'), (22, '22_hold', 2, 'meeting_2', 'hold', 1000001, 'piotr'),
    (31, '31_plan', 3, 'meeting_3', 'plan', 1000007, 'anna'), (32, '32_hold', 3, 'meeting_3', 'hold', 1000007, 'anna'),
    (41, '41_plan', 4, 'meeting_4', 'plan', 1000001, ''), (51, '51_plan', 5, 'meeting_5', 'plan', 1000001, 'anna');
insert into assignmentstable values (11, 'anna'), (21, 'anna'), (22, 'piotr'), (31, 'anna'), (32, 'anna'),
    (41, 'anna'), (41, 'piotr'), (51, 'anna');
insert into pm_idx_meeting values
    (1, 'meeting_1', formatdatetime(dateadd(minute, 2 * 1440 + 540, @m), 'yyyy-MM-dd HH:mm:ss'),
        formatdatetime(dateadd(minute, 2 * 1440 + 630, @m), 'yyyy-MM-dd HH:mm:ss'), 'Budget review', 'finance;q4', 'true', 1500),
    (2, 'meeting_2', formatdatetime(dateadd(minute, 9 * 1440 + 780, @m), 'yyyy-MM-dd HH:mm:ss'),
        formatdatetime(dateadd(minute, 9 * 1440 + 840, @m), 'yyyy-MM-dd HH:mm:ss'), 'Team sync', 'team', 'false', 0),
    (3, 'meeting_3', formatdatetime(dateadd(minute, 14 * 1440 + 600, @m), 'yyyy-MM-dd HH:mm:ss'),
        formatdatetime(dateadd(minute, 14 * 1440 + 660, @m), 'yyyy-MM-dd HH:mm:ss'), 'Customer visit', 'sales', 'false', 250.5),
    (4, 'meeting_4', formatdatetime(dateadd(day, 20, @m), 'yyyy-MM-dd HH:mm:ss'),
        formatdatetime(dateadd(day, 21, @m), 'yyyy-MM-dd HH:mm:ss'), 'Offsite', 'team;q4', 'true', 8000),
    (5, 'meeting_5', formatdatetime(dateadd(minute, 6 * 1440 + 600, @m), 'yyyy-MM-dd HH:mm:ss'),
        formatdatetime(dateadd(minute, 6 * 1440 + 660, @m), 'yyyy-MM-dd HH:mm:ss'), 'Cancelled: board', '', 'false', 0);
