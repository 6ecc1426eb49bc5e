/* The test's second page: shows what it was given and goes back with an answer. */
Emp.page.add(new Emp.Nav({title: 'Second', enableLeft: 'true'}));
var given = new Emp.Label({value: ''});
Emp.page.add(given);
var back = new Emp.Button({value: 'back'});
back.addEvent('onClick', function () { Emp.page.goBack({answer: 'yes'}); });
Emp.page.add(back);
Emp.page.addEvent('onLoad', function (p) { given.setValue('from ' + p.from); });
Emp.page.render();
