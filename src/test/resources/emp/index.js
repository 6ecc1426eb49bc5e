/* The test's entry page: one widget for each job of the EMP client. */
Emp.page.setId('test');
Emp.page.add(new Emp.Nav({title: 'Test'}));
var body = new Emp.Panel({layout: 'VBox', width: Emp.ViewSize.FillParent});
var status = new Emp.Label({value: 'ready'});
var ticks = new Emp.Label({value: 'ticks 0'});
var count = 0;
function button(text, fn) {
    var b = new Emp.Button({value: text});
    b.addEvent('onClick', fn);
    body.add(b);
}
body.add(status);
body.add(ticks);
button('go', function () { Emp.page.goTo('second.html', {from: 'index'}); });
button('missing', function () { Emp.page.goTo('missing.html'); });
button('toast', function () { Emp.page.toast('toasted'); });
button('alert', function () { Emp.page.alert('alerted'); });
button('timers', function () {
    var id = Emp.page.setInterval(function () {
        count++;
        ticks.setValue('ticks ' + count);
        if (count == 3) Emp.page.clearInterval(id);
    }, 100);
    Emp.page.pause(function () { status.setValue('paused'); }, 50);
});
Emp.page.add(body);
Emp.page.addEvent('onBack', function (p) { status.setValue('back ' + p.answer); });
Emp.page.addEvent('onMsgReceive', function (type, args) { status.setValue(type + ': ' + args); });
Emp.page.addEvent('onScreenOn', function () { status.setValue('screen on'); });
Emp.page.addEvent('onScreenOff', function () { status.setValue('screen off'); });
Emp.page.render();
