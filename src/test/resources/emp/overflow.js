/* The test's page with a panel that hides what overflows it. */
var box = new Emp.Panel({overflow: 'hidden', layout: 'VBox', height: '40'});
box.add(new Emp.Label({value: 'inside'}));
Emp.page.add(box);
Emp.page.render();
