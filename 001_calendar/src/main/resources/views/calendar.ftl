<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>Calendar</title>
    <style>
        table { border-collapse: collapse; width: 100%; }
        th, td { border: 1px solid #ccc; vertical-align: top; width: 14%; padding: 2px; }
        td { height: 80px; }
        .event { margin: 2px 0; padding: 1px 3px; border: 1px solid; font-size: 12px; }
    </style>
</head>
<body>
<h1 id="month">Calendar</h1>
<p id="calendars"></p>
<table id="calendar"></table>
<script src="${calendarsScripts}"></script>
</body>
</html>
