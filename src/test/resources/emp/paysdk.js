/* The page of the payment, share and face tests: asks a bridge or a pay view and shows the answer. */
Emp.page.setId('paysdk');
var status = new Emp.Label({value: 'ready'});
Emp.page.add(status);
var pay = new (Emp.util.define(Emp.Widget, {model: 'NativeZXPayView'}))({url: 'about:blank', width: '100', height: '40'});
pay.addEvent('zxPayResult', function (r) { status.setValue('pay ' + JSON.parse(r).respCode); });
Emp.page.add(pay);
function on(name, fn) { Emp.events[name] = {Function: fn}; }
on('onWebchatResponse', function (code, msg) { status.setValue('shared ' + code + ' ' + msg); });
on('onWXOauthNewResponseSuccess', function (code) { status.setValue('signed in ' + code); });
on('onWebPayResponseSuccess', function (r) { status.setValue(typeof r === 'object' ? 'wx user ' + r.nickname + ' ' + r.openid : 'wx paid ' + r); });
on('onWebPayResponsefailure', function (r) { status.setValue('wx failure ' + r); });
on('onAEYERecognitionSuccess', function (r) { status.setValue('live ' + r); });
on('onAEYERecognitionFailed', function (r) { status.setValue('not live ' + r); });
function button(text, bridge, method, value) {
    var b = new Emp.Button({value: text});
    b.addEvent('onClick', function () {
        Emp.native('fireBridgeMethod', bridge, JSON.stringify({method: method, value: value}));
    });
    Emp.page.add(b);
}
button('share', 'shareBridge', 'share', {type: 0, title: 'Hi', content: 'hello', scene: 'session'});
button('sign in', 'wxOAuthBridge', 'oauthNew');
button('wx pay', 'wxPayshareBridge', 'pay', {appId: 'wx00000000000000', partnerId: 'm1', prepayId: 'p2', packageValue: 'Sign=WXPay',
    nonceStr: 'n1', timeStamp: '1700000000', sign: 's1'});
button('wx sign in', 'wxOAuthBridge', 'oauth');
button('face', 'CWFaceSDKApiBridge', 'startAEYERecognition', {livessTime: '5'});
Emp.page.render();
