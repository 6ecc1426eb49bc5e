/* The EMP script runtime, part 2 of 3: the way to the program, events, and the widget base.
 * __emp_native(method, param, objName) is the program's entry (see V8JavascriptEngine.callBack). */
Emp.native = function (method, a, b) {
    var r = __emp_native(method, a === undefined || a === null ? null : String(a),
        b === undefined || b === null ? null : String(b));
    return r === undefined || r === null ? '' : String(r);
};
Emp.events = {};
Emp.objects = {};
Emp.components = {};
Emp.formKeyValue = [];
Emp.SlidePageId = [];
Emp.SlidePageIdOnMsgReceive = [];
Emp.SlidePageSelectedIndex = 0;
Emp.objectIndex = 0;
Emp.timerIndex = 0;
Emp.DownLoadManager = {downfiles: {}};
Emp.ViewSize = {FillParent: '100%', WrapContent: '-2'};

/* an event from the program: runs the handler of Emp.events[name], if there is one */
Emp.fireEvent = function (name, args) {
    var e = Emp.events[name];
    if (!e || !e.Function) return undefined;
    return e.Function.apply(e.target || null, args || []);
};

/* a widget: its props become the native model's properties; its model id is its number */
Emp.Widget = Emp.util.define(null, {
    model: 'NativePanel',
    init: function (props) {
        this.props = Emp.util.extend({}, props || {});
        this.modelId = String(++Emp.objectIndex);
        this.children = [];
        this.eventNames = [];
        this.rendered = false;
        Emp.objects[this.modelId] = this;
        if (this.props.id) Emp.components[this.props.id] = this;
    },
    add: function (child) {
        this.children.push(child);
        child.parent = this;
        return this;
    },
    /* listens to an event of this widget ('onClick', ...): the program raises MODELID + name */
    addEvent: function (name, fn) {
        if (this.eventNames.indexOf(name) < 0) this.eventNames.push(name);
        Emp.events[this.modelId + name] = {Function: fn, target: this};
        return this;
    },
    toJson: function () {
        var content = {};
        for (var k in this.props) {
            var v = this.props[k];
            content[k] = typeof v === 'object' && v !== null ? v : Emp.util.toText(v);
        }
        content.constructionInfo = {model: this.model, id: this.props.id || this.modelId};
        /* the kinds ModelFactory makes a model of */
        var kinds = ['widgetType', 'dialogType', 'barType'];
        for (var j = 0; j < kinds.length; j++) {
            if (this.props[kinds[j]] !== undefined) content.constructionInfo[kinds[j]] = String(this.props[kinds[j]]);
        }
        content.events = this.eventNames.slice();
        var children = [];
        for (var i = 0; i < this.children.length; i++) children.push(this.children[i].toJson());
        return {modelId: this.modelId, content: content, children: children};
    },
    markRendered: function () {
        this.rendered = true;
        for (var i = 0; i < this.children.length; i++) this.children[i].markRendered();
    },
    /* calls the native model's method with a value (text), or with none */
    call: function (method, value) {
        var args = value === undefined ? {method: method} : {method: method, value: Emp.util.toText(value)};
        return Emp.native('fireModelMethod', this.modelId, JSON.stringify(args));
    },
    /* a property: kept here, and set on the native model once it is shown (setName(value)) */
    set: function (name, value) {
        this.props[name] = value;
        if (this.rendered) this.call('set' + name.charAt(0).toUpperCase() + name.substring(1), value);
        return this;
    },
    get: function (name) {
        if (this.rendered) return this.call('get' + name.charAt(0).toUpperCase() + name.substring(1));
        return this.props[name];
    },
    setValue: function (v) {
        return this.set('value', v);
    },
    getValue: function () {
        return this.get('value');
    }
});

/* the page API, on Emp (and $M) and on every page */
Emp.api = {
    /* opens a page of the current app ('second.html') in the next page slot */
    goTo: function (url, params, options) {
        var o = Emp.util.extend({url: url}, options || {});
        o.params = Emp.util.toText(params === undefined ? {} : params);
        o.paramIsObject = params === undefined || typeof params === 'object';
        return Emp.native('goTo', JSON.stringify(o));
    },
    /* back to the page before (or to url); it gets params in its onBack */
    goBack: function (params, url) {
        var o = {url: url || '', params: Emp.util.toText(params === undefined ? {} : params),
            paramIsObject: params === undefined || typeof params === 'object'};
        return Emp.native('goBack', JSON.stringify(o));
    },
    toast: function (msg) {
        return Emp.native('toast', Emp.util.toText(msg));
    },
    alert: function (msg) {
        return Emp.native('alert', Emp.util.toText(msg));
    },
    /* fn every ms milliseconds, until clearInterval(id) */
    setInterval: function (fn, ms) {
        var id = 'interval' + (++Emp.timerIndex);
        Emp.events[id + 'onTimer'] = {Function: fn};
        Emp.native('setInterval', id, ms);
        return id;
    },
    clearInterval: function (id) {
        delete Emp.events[id + 'onTimer'];
        return Emp.native('clearInterval', id);
    },
    /* fn once, after ms milliseconds, unless clearTimeout(id) comes first */
    pause: function (fn, ms) {
        var id = ++Emp.timerIndex;
        Emp.events['setTimeout' + id] = {Function: fn};
        Emp.native('pause', JSON.stringify({time: String(ms), id: String(id)}));
        return id;
    },
    clearTimeout: function (id) {
        delete Emp.events['setTimeout' + id];
        return Emp.native('clearTimeout', id);
    },
    getContextValue: function (key) {
        return Emp.native('getContextValue', key);
    },
    setContextValue: function (key, value) {
        return Emp.native('setContextValue', key, Emp.util.toText(value));
    },
    includeFile: function (path) {
        return Emp.native('includeFile', path);
    },
    /* calls a bridge's method (fireBridgeMethod) with an object of values, or with none */
    bridge: function (name, method, value) {
        var args = value === undefined ? {method: method} : {method: method, value: value};
        return Emp.native('fireBridgeMethod', name, JSON.stringify(args));
    },
    /* listens to an event the program raises by its own name (a bridge's answer, ...) */
    on: function (name, fn) {
        Emp.events[name] = {Function: fn};
    },
    log: function (msg, tag) {
        return Emp.native('log', tag || 'emp', Emp.util.toText(msg));
    }
};
Emp.util.extend(Emp, Emp.api);
var $M = Emp;
