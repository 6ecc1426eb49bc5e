/* The test's page of bridges: buttons call them, their answers show in the label "out". */
Emp.page.setId('bridges');
var out = new Emp.Label({value: 'none'});
Emp.page.add(out);
function show(t) { out.setValue(t); }
/* an object argument shows as its sorted key=value pairs */
function text(a) {
    if (a === null || typeof a !== 'object') return a;
    return Object.keys(a).sort().map(function (k) { return k + '=' + a[k]; }).join(',');
}
function tell(name) {
    return function () { show(name + ' ' + Array.prototype.slice.call(arguments).map(text).join(' ')); };
}
function button(text, fn) {
    Emp.page.add(new Emp.Button({value: text}).addEvent('onClick', fn));
}
var events = ['onServerResponseSuccess', 'onAliPayResponseFailure', 'onBroadcastReceive', 'successOpenAddressBook',
    'photo', 'dlonSuccess', 'dlonFailure', 'onQQLoginResponsefailure', 'onSinaLoginResponsefailure', 'permissionSuccess',
    'permissionfailure', 'fingerprintIdentifySuccess', 'fingerprintIdentifyFailure', 'nfcApi_readData_success',
    'nfcApi_readData_failed', 'nfcApi_writeData_success', 'nfcApi_writeData_failed', 'onQQLoginResponseSuccess',
    'onQQLoginNewResponseSuccess', 'onSinaLoginResponseSuccess', 'onAliPayResponseSuccess'];
for (var i = 0; i < events.length; i++) Emp.on(events[i], tell(events[i]));
var server = 'http://127.0.0.1';
button('ajax', function () {
    var a = new Emp.Ajax({url: server + '/echo', method: 'POST', params: {q: 'tea'}});
    a.addEvent('onSuccess', tell('ajax'));
    a.call('send');
});
button('server', function () { Emp.bridge('serverBridge', 'request', {url: server + '/echo', params: {q: 'rice'}}); });
button('download', function () { Emp.bridge('donwFileBridge', 'downFile', {id: 'dl', url: server + '/file.txt', path: 'sd://dl/file.txt'}); });
button('global', function () {
    Emp.bridge('globalDataBridge', 'setData', {key: 'k', value: 'v1'});
    var md5 = new Emp.NativeObject({}, 'com.peldelia.emp.client.core.nativeAbility.MD5Encrypt');
    var zone = JSON.parse(Emp.bridge('timeZoneBridge', 'getTimeZone'));
    show('global ' + Emp.bridge('globalDataBridge', 'getData', {key: 'k'}) + ' ' + md5.call('MD5YX', {data: 'abc'})
        + ' ' + zone.timeZoneId);
});
button('broadcast', function () {
    Emp.bridge('broadcastBridge', 'registerBroadcast', {action: 'emp.test'});
    Emp.bridge('broadcastBridge', 'sendBroadcast', {action: 'emp.test', data: 'hi'});
});
button('pay', function () { Emp.bridge('aliPayBridge', 'pay', {payData: 'order=1'}); });
button('contact', function () { Emp.bridge('contactsBridge', 'openAddressBook'); });
button('camera', function () { Emp.bridge('baseCapacityBridge', 'openCamera', {callBackId: 'photo', path: 'sd://p/a.jpg'}); });
button('qq', function () { Emp.bridge('qqOAuthBridge', 'oauth'); });
button('qq new', function () { Emp.bridge('qqOAuthBridge', 'oauthNew'); });
button('weibo', function () { Emp.bridge('sinaOAuthBridge', 'oauth'); });
button('check camera', function () {
    show('camera ' + JSON.parse(Emp.bridge('PermissionBridge', 'checkPermission', {permission: 'CAMERA'})).permissionState);
});
button('ask camera', function () { Emp.bridge('PermissionBridge', 'requestPermission', {permission: 'CAMERA'}); });
button('check locate', function () {
    show('locate ' + JSON.parse(Emp.bridge('PermissionBridge', 'checkPermission', {permission: 'LOCATE'})).permissionState);
});
button('ask locate', function () { Emp.bridge('PermissionBridge', 'requestPermission', {permission: 'LOCATE'}); });
button('finger', function () { Emp.bridge('MobileLoginMethods', 'fingerprintIdentifyTouch', {fingerDataStr: 'touch'}); });
button('nfc read', function () { Emp.bridge('NFCApiBridge', 'readDataWithTypeFromNFC', {dataType: 'Ndef'}); });
button('nfc write', function () { Emp.bridge('NFCApiBridge', 'writeDataWithTypeToNFC', {dataType: 'Ndef', dataContent: 'tea'}); });
button('nfc classic write', function () {
    Emp.bridge('NFCApiBridge', 'writeDataWithTypeToNFC', {dataType: 'MifareClassic', dataContent: '0123456789abcdef0123456789ABCDEFrice, tea, milk.'});
});
button('nfc ultralight write', function () {
    Emp.bridge('NFCApiBridge', 'writeDataWithTypeToNFC', {dataType: 'MifareUltralight', dataContent: '\u6625\u7720\u4e0d\u89c9\u6653\u5904\u5904\u95fb'});
});
button('nfc ultralight read', function () { Emp.bridge('NFCApiBridge', 'readDataWithTypeFromNFC', {dataType: 'MifareUltralight'}); });
function readFile(path) { show('file ' + text(JSON.parse(Emp.bridge('empFileBridge', 'readFile', {filePath: path})))); }
button('read file', function () { readFile('note.txt'); });
button('read no file', function () { readFile('none.txt'); });
Emp.page.addEvent('onLoad', function (p) {
    if (typeof p === 'string' && p.charAt(0) === '{') p = JSON.parse(p);
    if (p && p.msgType) show('opened by ' + p.msgType + ' ' + p.extra); });
Emp.page.render();
