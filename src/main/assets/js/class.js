/* The EMP script runtime, part 3 of 3: the widgets a page is made of, and the page. */
Emp.Panel = Emp.util.define(Emp.Widget, {model: 'NativePanel'});
Emp.Label = Emp.util.define(Emp.Widget, {model: 'NativeLabel'});
Emp.Button = Emp.util.define(Emp.Widget, {model: 'NativeButton'});
Emp.InputText = Emp.util.define(Emp.Widget, {model: 'NativeInputText'});
Emp.TextField = Emp.InputText;
Emp.Image = Emp.util.define(Emp.Widget, {model: 'NativeImage'});
/* the other widgets, each by its native model's name */
(function (models) {
    for (var k in models) Emp[k] = Emp.util.define(Emp.Widget, {model: models[k]});
})({Spinner: 'NativeSpinner', DateField: 'NativeDate', RadioGroup: 'NativeRadioGroup', CheckBox: 'NativeCheckBox',
    Progress: 'NativeProgress', SwitchButton: 'NativeSwitchButton', SeekBar: 'NativeSeekBar', DateView: 'NativeDateView',
    YearCalendar: 'NativeYearCalendar', Signature: 'NativeSignature', ImageGraffiti: 'NativeImageGraffiti',
    GesturePassword: 'NativeGesturePassword', SideBar: 'NativeSideBar', Map: 'NativeMap', CameraView: 'NativeCameraView',
    ListView: 'NativeListView', ExpandListView: 'NativeExpandListView', DragGridView: 'NativeDragGridView',
    Tab: 'NativeTab', ViewPager: 'NativeViewPager', SideMenu: 'NativeSideMenu', TabHost: 'NativeTabHost',
    NestScrollView: 'NestScrollView', WebView: 'NativeWebView', CordovaWebView: 'NativeCordovaWebView',
    WBView: 'NativeWBView', ZXPayView: 'NativeZXPayView', Video: 'NativeVideo', Dialog: 'NativeDialog'});

/* a native object that is no part of the page (a request, a download, ...): made at once, so that
 * its methods can be called (call) and its events come (addEvent); model: a ModelFactory name or a
 * class name (the abilities, com.peldelia.emp.client.core.nativeAbility.MD5Encrypt, ...) */
Emp.NativeObject = Emp.util.define(Emp.Widget, {
    init: function (props, model) {
        Emp.Widget.prototype.init.call(this, props);
        if (model) this.model = model;
        Emp.native('createNativeObject', JSON.stringify(this.toJson()));
        this.rendered = true;
    }
});
(function (models) {
    for (var k in models) {
        Emp[k] = Emp.util.define(Emp.NativeObject, {model: models[k]});
    }
})({Ajax: 'NativeAjax', DownFile: 'DownLoadTask', Email: 'NativeEmail', Init: 'NativeInit', Sensor: 'NativeSensor',
    Camera: 'NativeCamera'});

/* the title bar: a row with a back button (enableLeft 'true') and the title */
Emp.Nav = Emp.util.define(Emp.Widget, {
    model: 'NativePanel',
    init: function (props) {
        Emp.Widget.prototype.init.call(this, Emp.util.extend({layout: 'HBox', vAlign: 'middle', width: Emp.ViewSize.FillParent,
            height: '48', backgroundColor: '#1565c0'}, props || {}));
        if (this.props.enableLeft === 'true' || this.props.enableLeft === true) {
            this.add(new Emp.Button({value: '<', width: '48', height: '48', color: '#ffffff', backgroundColor: '#0d47a1'})
                .addEvent('onClick', function () {
                    Emp.fireEvent(Emp.page.modelId + 'onPressBackKeySystem', []);
                }));
        }
        this.title = new Emp.Label({value: this.props.title || '', color: '#ffffff', fontSize: '18', paddingLeft: '12'});
        this.add(this.title);
    },
    setTitle: function (t) {
        this.props.title = t;
        this.title.setValue(t);
    }
});

/* a page: its widgets, shown by render() (not while a file is being included into it) */
Emp.Page = Emp.util.define(Emp.Widget, Emp.util.extend({
    model: 'NativePanel',
    isRender: false,
    setId: function (id) {
        this.props.id = id;
        Emp.components[id] = this;
        return this;
    },
    render: function () {
        if (this.isRender) return;
        Emp.native('createPage', JSON.stringify(this.toJson()));
        this.markRendered();
    }
}, Emp.api));

Emp.page = new Emp.Page({layout: 'VBox', width: Emp.ViewSize.FillParent, height: Emp.ViewSize.FillParent,
    hasNav: true, tag: 'page'});
Emp.page.addEvent('onPressBackKeySystem', function () {
    if (Emp.events['1onPressBackKey']) {
        var s = Emp.events['1onPressBackKey'].Function();
        if (s == false) Emp.page.goBack({});
    } else {
        Emp.page.goBack({});
    }
});
