/* The test's page of the client's own jobs: each answer shows in the label "out". */
Emp.page.setId('client');
var out = new Emp.Label({value: 'none'});
Emp.page.add(out);
function show(t) { out.setValue(t); }
function button(text, fn) {
    Emp.page.add(new Emp.Button({value: text}).addEvent('onClick', fn));
}
var server = 'http://127.0.0.1:18391';
button('apps', function () {
    var apps = JSON.parse(Emp.native('getAllApps')), ids = [];
    for (var i = 0; i < apps.length; i++) ids.push(apps[i].appId);
    show('apps ' + JSON.parse(Emp.native('getCurrentAppConfig')).name + ' ' + ids.join(' '));
});
button('keep token', function () {
    Emp.native('saveClientConfig', JSON.stringify({notifyToken: 't-7'}));
    show('kept ' + JSON.parse(Emp.native('getClientConfig')).notifyToken);
});
button('go', function () { Emp.page.goTo('second.html', {from: 'client'}); });
button('ajax', function () {
    var a = new Emp.Ajax({url: server + '/ids'});
    a.addEvent('onSuccess', function () { show('ajax ' + arguments.length + ' ' + JSON.parse(arguments[0]).join('+')); });
    a.call('send');
});
var camera = new Emp.CameraView({width: '80', height: '60'});
camera.addEvent('takePicture', function (path) { show('picture ' + path); });
Emp.page.add(camera);
button('shoot', function () { camera.call('takePicture', 'photos/a.jpg'); });
Emp.on('album', function (path) { show('album ' + path); });
button('album', function () { Emp.bridge('baseCapacityBridge', 'openAlbum', {callBackId: 'album', width: '4'}); });
Emp.page.addEvent('onLoad', function (p) { if (p && p.msgType) show('opened by ' + p.msgType + ' ' + p.extra); });
Emp.page.addEvent('onBack', function (p) { show('back ' + typeof p + ' ' + JSON.stringify(p)); });
Emp.page.addEvent('onPageOrientationChanged', function (o) { show('turned ' + o.targetOrientation); });
Emp.page.render();
