/* The test's page that scans: its button opens the scanner (baseCapacityBridge.openScan); the code
 * scanned, or the failure, shows in its label. */
Emp.page.setId('scan');
var out = new Emp.Label({value: 'none'});
Emp.page.add(out);
Emp.page.add(new Emp.Button({value: 'scan'}).addEvent('onClick', function () { Emp.bridge('baseCapacityBridge', 'openScan'); }));
Emp.on('BarCodeScanner', function (code) { out.setValue('scanned ' + code); });
Emp.on('failureBarCodeScanner', function (code) { out.setValue('failed ' + code); });
Emp.page.render();
