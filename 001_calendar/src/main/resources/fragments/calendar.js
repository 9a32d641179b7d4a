// The "calendar" web fragment: the current month, with the events of every calendar and the holidays.
(function () {
    var base = window.location.pathname.replace(/\/?$/, '/') + 'api/v1/calendars';
    var now = new Date();
    var first = new Date(now.getFullYear(), now.getMonth(), 1);
    var next = new Date(now.getFullYear(), now.getMonth() + 1, 1);

    function pad(n) {
        return (n < 10 ? '0' : '') + n;
    }

    function day(date) {
        return date.getFullYear() + '-' + pad(date.getMonth() + 1) + '-' + pad(date.getDate());
    }

    fetch(base).then(function (response) {
        return response.json();
    }).then(function (calendars) {
        var ids = calendars.map(function (calendar) { return calendar.id; });
        var filters = {};
        ids.forEach(function (id) { filters[id] = {}; });
        document.getElementById('calendars').textContent = 'Calendars: ' + (ids.join(', ') || 'none');
        return fetch(base + '/events?start=' + day(first) + '&end=' + day(next)
            + '&calendars=' + encodeURIComponent(JSON.stringify(ids))
            + '&filters=' + encodeURIComponent(JSON.stringify(filters)));
    }).then(function (response) {
        return response.json();
    }).then(render);

    function render(events) {
        document.getElementById('month').textContent = day(first).substring(0, 7);
        var table = document.getElementById('calendar');
        table.innerHTML = '<tr><th>Mon</th><th>Tue</th><th>Wed</th><th>Thu</th><th>Fri</th><th>Sat</th><th>Sun</th></tr>';
        var cells = {};
        var row = table.insertRow();
        for (var i = 0; i < (first.getDay() + 6) % 7; i++) {
            row.insertCell();
        }
        for (var date = new Date(first); date < next; date.setDate(date.getDate() + 1)) {
            if (row.cells.length === 7) {
                row = table.insertRow();
            }
            var cell = row.insertCell();
            cell.innerHTML = '<b>' + date.getDate() + '</b>';
            cells[day(date)] = cell;
        }
        events.forEach(function (event) {
            var cell = cells[event.start.substring(0, 10)];
            if (!cell) {
                return;
            }
            var options = event.options || {};
            if (options.holiday) {
                cell.style.background = options.color;
                return;
            }
            var item = document.createElement('div');
            item.className = 'event';
            item.style.background = options.color;
            item.style.borderColor = options.borderColor;
            item.style.color = options.textColor;
            if (options.renderer) {
                item.innerHTML = options.renderer.month;
            } else {
                item.textContent = event.title;
            }
            cell.appendChild(item);
        });
    }
})();
