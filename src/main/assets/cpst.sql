-- Regions of the subscription plug-in's address form (DatabaseHelper.createDatabase): provinces,
-- their cities and counties, and the county codes (org_district) sent with an address.
CREATE TABLE IF NOT EXISTS provinces(sid INTEGER, provinceid TEXT, province TEXT);
CREATE TABLE IF NOT EXISTS cities(cityid TEXT, city TEXT, provinceid TEXT);
CREATE TABLE IF NOT EXISTS areas(areaid TEXT, area TEXT, cityid TEXT);
CREATE TABLE IF NOT EXISTS org_district(district_code TEXT, province_name TEXT, city_name TEXT, county_name TEXT);
DELETE FROM provinces;
DELETE FROM cities;
DELETE FROM areas;
DELETE FROM org_district;
INSERT INTO provinces VALUES(1,'110000','北京市'),(2,'310000','上海市'),(3,'440000','广东省');
INSERT INTO cities VALUES('110100','北京市','110000'),('310100','上海市','310000'),('440100','广州市','440000'),('440300','深圳市','440000');
INSERT INTO areas VALUES('110101','东城区','110100'),('110102','西城区','110100'),('110105','朝阳区','110100'),('310101','黄浦区','310100'),('310115','浦东新区','310100'),('440104','越秀区','440100'),('440106','天河区','440100'),('440304','福田区','440300'),('440305','南山区','440300');
INSERT INTO org_district VALUES('110101','北京市','北京市','东城区'),('110102','北京市','北京市','西城区'),('110105','北京市','北京市','朝阳区'),('310101','上海市','上海市','黄浦区'),('310115','上海市','上海市','浦东新区'),('440104','广东省','广州市','越秀区'),('440106','广东省','广州市','天河区'),('440304','广东省','深圳市','福田区'),('440305','广东省','深圳市','南山区');
