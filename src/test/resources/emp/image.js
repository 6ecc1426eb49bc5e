/* The test's page with a picture from a server. */
Emp.page.add(new Emp.Label({value: 'picture'}));
Emp.page.add(new Emp.Image({src: 'http://127.0.0.1:18391/dot.png', width: '40', height: '20'}));
Emp.page.render();
