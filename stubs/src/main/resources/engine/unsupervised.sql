-- Stands in for the database's mining engine: its clustering (k-means, O-Cluster), feature
-- extraction (non-negative matrix factorisation) and association rules, as Java functions of
-- package engine that run inside the H2 server. oracle.jdbc.driver.H2Bridge runs this script after
-- engine.sql whenever a program first opens a database; every statement only creates or replaces.

-- The nested collections of the model details besides the predicates (SYS.NESTED_PREDICATE$,
-- engine.sql): a detail function gives each collection as a key, and SqlTranslator reads
-- TABLE(a.<collection>) p as a join of these rows on NESTED_KEY = a.<collection>
CREATE TABLE IF NOT EXISTS SYS.NESTED_CHILD$ (
    MODEL_ID BIGINT NOT NULL,
    NESTED_KEY VARCHAR(200) NOT NULL,
    POSITION INTEGER NOT NULL,
    ID INTEGER,
    PRIMARY KEY (NESTED_KEY, POSITION));

CREATE TABLE IF NOT EXISTS SYS.NESTED_CENTROID$ (
    MODEL_ID BIGINT NOT NULL,
    NESTED_KEY VARCHAR(200) NOT NULL,
    POSITION INTEGER NOT NULL,
    ATTRIBUTE_NAME VARCHAR(128),
    MEAN NUMBER,
    MODE_VALUE VARCHAR(4000),
    PRIMARY KEY (NESTED_KEY, POSITION));

CREATE TABLE IF NOT EXISTS SYS.NESTED_HISTOGRAM$ (
    MODEL_ID BIGINT NOT NULL,
    NESTED_KEY VARCHAR(200) NOT NULL,
    POSITION INTEGER NOT NULL,
    ATTRIBUTE_NAME VARCHAR(128),
    BIN_ID INTEGER,
    LOWER_BOUND NUMBER,
    UPPER_BOUND NUMBER,
    LABEL VARCHAR(4000),
    "COUNT" NUMBER,
    PRIMARY KEY (NESTED_KEY, POSITION));

CREATE TABLE IF NOT EXISTS SYS.NESTED_ITEM$ (
    MODEL_ID BIGINT NOT NULL,
    NESTED_KEY VARCHAR(200) NOT NULL,
    POSITION INTEGER NOT NULL,
    COLUMN_VALUE VARCHAR(4000),
    PRIMARY KEY (NESTED_KEY, POSITION));

-- DBMS_DATA_MINING: clustering (engine.Clusters), feature extraction (engine.NMF) and association
-- rules (engine.Association); DMSYS.ORA_MINING_VARCHAR2_NT, the list of texts that the
-- association rules take as their sort order and items
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_KM;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_KM FOR 'engine.Clusters.getModelDetailsKM';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_OC;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_OC FOR 'engine.Clusters.getModelDetailsOC';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_NMF;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_NMF FOR 'engine.NMF.getModelDetailsNMF';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_ASSOCIATION_RULES;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_ASSOCIATION_RULES FOR 'engine.Association.getAssociationRules';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_FREQUENT_ITEMSETS;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_FREQUENT_ITEMSETS FOR 'engine.Association.getFrequentItemsets';
DROP ALIAS IF EXISTS SYS.DMSYS$ORA_MINING_VARCHAR2_NT;
CREATE FORCE ALIAS SYS.DMSYS$ORA_MINING_VARCHAR2_NT FOR 'engine.Association.varchar2List';
