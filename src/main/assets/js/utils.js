/* The EMP script runtime, part 1 of 3 (utils.js, core.js, class.js, loaded in this order into every
 * page engine): the Emp namespace and small helpers. */
var Emp = {};
Emp.util = {
    extend: function (to, from) {
        for (var k in from) {
            if (Object.prototype.hasOwnProperty.call(from, k)) to[k] = from[k];
        }
        return to;
    },
    isEmpty: function (v) {
        return v === undefined || v === null || v === '';
    },
    /* a value as the text the program reads: objects as JSON */
    toText: function (v) {
        if (v === undefined || v === null) return '';
        return typeof v === 'object' ? JSON.stringify(v) : String(v);
    },
    /* a class: its constructor runs init(...); members go on its prototype, after the parent's */
    define: function (parent, members) {
        var c = function () {
            if (this.init) this.init.apply(this, arguments);
        };
        if (parent) {
            c.prototype = Object.create(parent.prototype);
            c.prototype.constructor = c;
        }
        Emp.util.extend(c.prototype, members || {});
        c.superclass = parent ? parent.prototype : null;
        return c;
    }
};
