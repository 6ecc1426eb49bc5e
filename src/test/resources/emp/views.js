/* The test's page of views that hold other content (web pages, tabs of pages, a video, a nested
 * scroll, a GIF): each shows, and tells its events in the label "out". */
Emp.page.setId('views');
var out = new Emp.Label({value: 'none'});
Emp.page.add(out);
function tell(name) {
    return function () { out.setValue(name + ' ' + Array.prototype.slice.call(arguments).join(' ')); };
}
function add(w, events) {
    for (var i = 0; i < events.length; i++) w.addEvent(events[i], tell(w.props.name + ' ' + events[i]));
    Emp.page.add(w);
    return w;
}
var site = 'http://127.0.0.1:1/';
add(new Emp.WebView({name: 'web', url: site + 'web.html', width: '200', height: '40'}), ['onFinished']);
add(new Emp.CordovaWebView({name: 'cordova', url: site + 'cordova.html', width: '200', height: '40'}), []);
add(new Emp.WBView({name: 'wb', url: site + 'wb.html', width: '200', height: '40'}), ['modifyNativeTitle', 'closeNativePage']);
var video = add(new Emp.Video({name: 'video', url: site + 'v.mp4', autoPlay: 'true', width: '200', height: '100'}), []);
var head = new Emp.Label({value: 'the head'}), body = new Emp.Label({value: 'the body'});
add(new Emp.NestScrollView({name: 'nest', head: head.toJson(), body: body.toJson(), maxScrollY: '40', width: '200',
    height: '100'}), ['onTrickyScroll']);
add(new (Emp.util.define(Emp.Widget, {model: 'com.peldelia.emp.client.core.nativemodel.baseui.NativeGifImageView'}))(
    {name: 'gif', src: site + 'a.gif', width: '40', height: '40'}), []);
add(new (Emp.util.define(Emp.Widget, {model: 'com.peldelia.emp.client.core.nativemodel.baseui.NativeGifImageView'}))(
    {name: 'still', src: 'dot.png', width: '40', height: '40'}), []);
add(new Emp.TabHost({name: 'tabs', tabItems: [{title: 'Home', pageUrl: 'second.html'}, {title: 'Mine', pageUrl: 'second.html'}],
    textColor: '#ff0000', backgroundSelColor: '#ffcc00', height: '300'}), []);
Emp.page.add(new Emp.Button({value: 'pause'}).addEvent('onClick', function () { video.call('pause'); }));
Emp.page.render();
