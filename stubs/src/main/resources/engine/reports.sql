-- Stands in for the database's XML functions that the statements of the workbench's published
-- reports call (engine.Reports): oracle.jdbc.driver.H2Bridge runs this script after the mining
-- engine's whenever a program first opens a database; every statement only creates or replaces.
-- SqlTranslator turns XMLELEMENT("name", value) into SYS.XMLELEMENT('name', XMLTEXT(value)) (or
-- with the XML of an element, an aggregate or a predicate collection as it is), EXTRACT(xml, path)
-- into SYS.XML_EXTRACT(xml, path), XMLAGG(xml) into H2's own LISTAGG(xml, '') (a view keeps a user
-- aggregate without its schema), and drops .getStringVal(); STATS_MODE is H2's own.
DROP ALIAS IF EXISTS SYS.XMLELEMENT;
CREATE FORCE ALIAS SYS.XMLELEMENT FOR 'engine.Reports.xmlElement';
DROP ALIAS IF EXISTS SYS.XML_EXTRACT;
CREATE FORCE ALIAS SYS.XML_EXTRACT FOR 'engine.Reports.extract';
DROP ALIAS IF EXISTS SYS.EXTRACTVALUE;
CREATE FORCE ALIAS SYS.EXTRACTVALUE FOR 'engine.Reports.extractValue';
DROP ALIAS IF EXISTS SYS.DM_PREDICATES$XML;
CREATE FORCE ALIAS SYS.DM_PREDICATES$XML FOR 'engine.Reports.predicates';
DROP AGGREGATE IF EXISTS SYS.XMLAGG;
CREATE FORCE AGGREGATE SYS.XMLAGG FOR 'engine.Reports$XmlAgg';
