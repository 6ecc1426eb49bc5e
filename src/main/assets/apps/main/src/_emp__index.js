/* The entry page of the entry app (client.json): a greeting, a name field and a button. */
Emp.page.setId('index');
Emp.page.add(new Emp.Nav({id: 'nav', title: 'EMP'}));
var body = new Emp.Panel({id: 'body', layout: 'VBox', width: Emp.ViewSize.FillParent, padding: '16'});
var greeting = new Emp.Label({id: 'greeting', value: 'Hello', fontSize: '18'});
var nameField = new Emp.InputText({id: 'name', emptyText: 'Your name', width: Emp.ViewSize.FillParent});
var okButton = new Emp.Button({id: 'ok', value: 'OK'});
okButton.addEvent('onClick', function () {
    greeting.setValue('Hello, ' + nameField.getValue());
});
body.add(greeting);
body.add(nameField);
body.add(okButton);
Emp.page.add(body);
Emp.page.render();
