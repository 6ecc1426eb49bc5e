/* The test's page with the plug-in bar: it creates the ability model PostSlidePluginsApi, starts the
 * bar for board B001 and answers the bar's questions about the host app's login as the host app:
 * logged in with app token app-token-1; an app function an H5 page calls (scan, share, pay) it answers
 * with the code 8800123456. */
Emp.page.setId('bar');
Emp.page.add(new Emp.Nav({title: 'Bar'}));
var status = new Emp.Label({value: 'no bar'});
Emp.page.add(status);
var clear = new Emp.Button({value: 'clear'});
clear.addEvent('onClick', function () { slide.call('clearSlideCache'); status.setValue('cleared'); });
Emp.page.add(clear);
Emp.page.render();

var Slide = Emp.util.define(Emp.Widget, {model: 'com.peldelia.emp.client.core.nativeAbility.PostSlidePluginsApi'});
var slide = new Slide({});
Emp.native('createNativeObject', JSON.stringify(slide.toJson()));
slide.addEvent('onGetHostAPPLoginState', function (type) {
    status.setValue('asked ' + type);
    slide.call('getHostAPPLoginStateCallBack', JSON.stringify({loginStateWithType: type, loginState: '1',
        appToken: 'app-token-1'}));
});
slide.addEvent('postSlideCallAppFunc', function (call) {
    if (typeof call === 'string') call = JSON.parse(call);
    status.setValue('asked ' + call.methodName + ' ' + call.methodParam);
    slide.call('getHostAPPLoginStateCallBack', JSON.stringify({methodName: call.methodName,
        result: JSON.stringify({retCode: '1', retMsg: '成功', code: '8800123456'})}));
});
slide.call('postSlideWindowInit', JSON.stringify({environment: '3', channelId: 'B001',
    getCodeURL: 'http://bow-api.example:18180/app/getCode',
    bindClientReturnCodeURL: 'http://bow-api.example:18180/app/bindCode', marketBottomMargin: '100'}));
status.setValue('bar started');
