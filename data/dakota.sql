-- Small sample content of the bundled database src/main/assets/databases/dakota.db.
-- Rebuild: rm -f src/main/assets/databases/dakota.db && sqlite3 src/main/assets/databases/dakota.db < data/dakota.sql
PRAGMA user_version = 1;
CREATE TABLE version (versionid TEXT);
CREATE TABLE domainstructure (domainSN INTEGER PRIMARY KEY, parentSN INTEGER, heading TEXT, childorder INTEGER, domainpath TEXT);
CREATE TABLE drlink (domainSN INTEGER, referenceSN INTEGER);
CREATE TABLE rgkeyword (referenceSN INTEGER PRIMARY KEY, keyword TEXT, sectionSN INTEGER);
CREATE TABLE rgsectionhtml (sectionSN INTEGER PRIMARY KEY, textblock TEXT);

INSERT INTO version VALUES ('1.0');

INSERT INTO domainstructure VALUES
 (1, 0, 'Water Quality', 1, 'Water Quality'),
 (2, 0, 'Air Quality', 2, 'Air Quality'),
 (3, 0, 'Worker Safety', 3, 'Worker Safety'),
 (11, 1, 'NPDES - Storm Water', 1, 'Water Quality>NPDES - Storm Water'),
 (12, 1, 'Drinking Water', 2, 'Water Quality>Drinking Water'),
 (111, 11, '40 CFR 122.26', 1, 'Water Quality>NPDES - Storm Water>40 CFR 122.26'),
 (112, 11, '40 CFR 122.28', 2, 'Water Quality>NPDES - Storm Water>40 CFR 122.28'),
 (113, 11, '40 CFR 122.44', 3, 'Water Quality>NPDES - Storm Water>40 CFR 122.44'),
 (121, 12, '40 CFR 141.21', 1, 'Water Quality>Drinking Water>40 CFR 141.21'),
 (21, 2, '40 CFR 60.4', 1, 'Air Quality>40 CFR 60.4'),
 (31, 3, 'Confined Space Entry', 1, 'Worker Safety>Confined Space Entry'),
 (311, 31, '29 CFR 1910.146', 1, 'Worker Safety>Confined Space Entry>29 CFR 1910.146');

INSERT INTO rgkeyword VALUES
 (1001, 'Storm water discharge', 501),
 (1002, 'Industrial activity', 501),
 (1003, 'Construction site', 501),
 (1004, 'General permits', 502),
 (1005, 'Effluent limitations', 503),
 (1006, 'Coliform sampling', 504),
 (1007, 'Permit-required confined space', 505),
 (1008, 'New source performance', 506);

INSERT INTO drlink VALUES
 (111, 1001), (111, 1002), (111, 1003), (112, 1004), (121, 1006), (311, 1007), (21, 1008);

INSERT INTO rgsectionhtml VALUES
 (501, '<html><body><h1>40 CFR 122.26 Storm water discharges</h1><p><a name="1001"></a>Storm water discharge associated with industrial activity needs a permit.</p><p><a name="1002"></a>Industrial activity covers the facilities listed here.</p><p><a name="1003"></a>A construction site that disturbs one acre or more needs a permit.</p><p><a href="######">Back to the keyword</a></p></body></html>'),
 (502, '<html><body><h1>40 CFR 122.28 General permits</h1><p><a name="1004"></a>General permits may cover a category of discharges.</p><p><a href="######">Back to the keyword</a></p></body></html>'),
 (503, '<html><body><h1>40 CFR 122.44</h1><p><a name="1005"></a>Effluent limitations apply to each permit.</p><p><a href="######">Back to the keyword</a></p></body></html>'),
 (504, '<html><body><h1>40 CFR 141.21</h1><p><a name="1006"></a>Coliform sampling is required monthly.</p><p><a href="######">Back to the keyword</a></p></body></html>'),
 (505, '<html><body><h1>29 CFR 1910.146</h1><p><a name="1007"></a>A permit-required confined space needs a written program.</p><p><a href="######">Back to the keyword</a></p></body></html>'),
 (506, '<html><body><h1>40 CFR 60.4</h1><p><a name="1008"></a>New source performance standards apply to new sources.</p><p><a href="######">Back to the keyword</a></p></body></html>');
