/* The test's page of widgets: each shows, and tells its events in the label "out". */
Emp.page.setId('widgets');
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
var spinner = add(new Emp.Spinner({name: 'spinner', items: [{text: 'Red', value: 'r'}, {text: 'Blue', value: 'b'}], value: 'b'}), ['onChange']);
var radio = add(new Emp.RadioGroup({name: 'radio', layout: 'HBox', items: ['one', 'two']}), ['onChange']);
add(new Emp.CheckBox({name: 'check', text: 'agree'}), ['onChange']);
add(new Emp.SwitchButton({name: 'switch', checked: 'true'}), ['onChange']);
add(new Emp.DateField({name: 'date', value: '2024-02-03'}), ['onChange']);
var progress = add(new Emp.Progress({name: 'progress', max: '10', value: '3'}), []);
var tab = new Emp.Tab({name: 'tab', items: ['First', 'Second']});
tab.add(new Emp.Label({value: 'page one'}));
tab.add(new Emp.Label({value: 'page two'}));
add(tab, ['onChange']);
var drink = new Emp.Panel({layout: 'HBox'});
drink.add(new Emp.Label({tag: 'title'}));
var fresh = add(new Emp.ListView({name: 'fresh', refreshType: 'pullDown', template: {drink: drink.toJson()},
    items: [{title: 'Milk'}]}), []);
var row = new Emp.Panel({layout: 'HBox'});
row.add(new Emp.Label({tag: 'title'}));
row.add(new Emp.Button({tag: 'buy', value: 'buy'}));
add(new Emp.ListView({name: 'list', template: {goods: row.toJson()}, onClickTags: ['buy'],
    items: [{title: 'Tea'}, {title: 'Rice'}]}), ['onItemClick']);
var letter = new Emp.Panel({layout: 'HBox'});
letter.add(new Emp.Label({tag: 'name'}));
add(new Emp.ListView({name: 'names', template: {person: letter.toJson()}, enableSideBar: 'true',
    items: [{name: '张伟'}, {name: 'Bo'}, {name: '李娜'}, {name: '1st'}]}), []);
add(new Emp.ExpandListView({name: 'expand', items: [{text: 'Fruit', children: ['Apple', 'Pear']}]}), ['onChildClick']);
var menu = new Emp.SideMenu({name: 'menu'});
menu.add(new Emp.Label({value: 'content'}));
menu.add(new Emp.Label({value: 'the menu'}));
add(menu, ['onOpen']);
add(new Emp.YearCalendar({name: 'year', year: '2020'}), ['onSelect']);
add(new Emp.GesturePassword({name: 'gesture', width: '90', height: '90'}), ['onComplete']);
var sign = add(new Emp.Signature({name: 'sign', width: '100', height: '50'}), ['onSign']);
var dialog = add(new Emp.Dialog({name: 'dialog', dialogType: 'confirm', title: 'Sure?', message: 'Really'}), ['onConfirm', 'onCancel']);
function button(text, fn) {
    Emp.page.add(new Emp.Button({value: text}).addEvent('onClick', fn));
}
button('progress', function () { progress.setValue('7'); radio.setValue('two'); });
button('menu', function () { menu.call('open'); });
button('dialog', function () { dialog.call('show'); });
button('top', function () { out.setValue('top ' + fresh.call('isScrollTop')); });
button('save', function () { out.setValue('saved ' + sign.call('save', 'sd://sign.png')); });
Emp.page.render();
