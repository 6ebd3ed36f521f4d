-- Stands in for the database's mining engine: its scheduler (DBMS_SCHEDULER), its model store and
-- the DBMS_DATA_MINING procedures and functions, as Java functions of package engine that run
-- inside the H2 server. oracle.jdbc.driver.H2Bridge runs this script after the data dictionary
-- whenever a program first opens a database; every statement only creates or replaces. The
-- procedures are named SYS.<package>$<name>: SqlTranslator turns the workbench's calls of
-- <package>.<name> into calls of these, so that no schema of a package's name shows as a user's.

-- The model store (engine.ModelStore): catalogue rows in SYS.MODEL$ (data dictionary), and
-- per model its settings, signature and fitted model
CREATE SEQUENCE IF NOT EXISTS SYS.MODEL_ID$;

CREATE TABLE IF NOT EXISTS SYS.MODEL_SETTING$ (
    MODEL_ID BIGINT NOT NULL,
    SETTING_NAME VARCHAR(30) NOT NULL,
    SETTING_VALUE VARCHAR(4000),
    PRIMARY KEY (MODEL_ID, SETTING_NAME));

CREATE TABLE IF NOT EXISTS SYS.MODEL_ATTRIBUTE$ (
    MODEL_ID BIGINT NOT NULL,
    POSITION INTEGER NOT NULL,
    ATTRIBUTE_NAME VARCHAR(128),
    ATTRIBUTE_TYPE VARCHAR(30),
    PRIMARY KEY (MODEL_ID, POSITION));

CREATE TABLE IF NOT EXISTS SYS.MODEL_OBJECT$ (
    MODEL_ID BIGINT NOT NULL PRIMARY KEY,
    OBJECT BLOB);

-- The predicates of the models' rules and splits, which the database gives as nested collections
-- (ANTECEDENT, CONSEQUENT, SPLIT_PREDICATE): a detail function gives each collection as a key, and
-- SqlTranslator reads TABLE(a.<collection>) p as a join of these rows on NESTED_KEY = a.<collection>
CREATE TABLE IF NOT EXISTS SYS.NESTED_PREDICATE$ (
    MODEL_ID BIGINT NOT NULL,
    NESTED_KEY VARCHAR(200) NOT NULL,
    POSITION INTEGER NOT NULL,
    ATTRIBUTE_NAME VARCHAR(128),
    CONDITIONAL_OPERATOR VARCHAR(8),
    ATTRIBUTE_NUM_VALUE NUMBER,
    ATTRIBUTE_STR_VALUE VARCHAR(4000),
    ATTRIBUTE_SUPPORT NUMBER,
    ATTRIBUTE_CONFIDENCE NUMBER,
    PRIMARY KEY (NESTED_KEY, POSITION));

-- DBMS_SCHEDULER (engine.Scheduler)
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$CREATE_JOB;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$CREATE_JOB FOR 'engine.Scheduler.createJob';
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$SET_JOB_ARGUMENT_VALUE;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$SET_JOB_ARGUMENT_VALUE FOR 'engine.Scheduler.setJobArgumentValue';
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$RUN_JOB;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$RUN_JOB FOR 'engine.Scheduler.runJob';
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$STOP_JOB;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$STOP_JOB FOR 'engine.Scheduler.stopJob';
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$DROP_JOB;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$DROP_JOB FOR 'engine.Scheduler.dropJob';
DROP ALIAS IF EXISTS SYS.DBMS_SCHEDULER$COPY_JOB;
CREATE FORCE ALIAS SYS.DBMS_SCHEDULER$COPY_JOB FOR 'engine.Scheduler.copyJob';
DROP ALIAS IF EXISTS SYS.SCHEDULER$RECOVER;
CREATE FORCE ALIAS SYS.SCHEDULER$RECOVER FOR 'engine.Scheduler.recover';

-- DBMS_DATA_MINING: the model store (engine.ModelStore) and Naive Bayes (engine.NaiveBayes)
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$DROP_MODEL;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$DROP_MODEL FOR 'engine.ModelStore.dropModel';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$RENAME_MODEL;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$RENAME_MODEL FOR 'engine.ModelStore.renameModel';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_SETTINGS;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_SETTINGS FOR 'engine.ModelStore.getModelSettings';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_SIGNATURE;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_SIGNATURE FOR 'engine.ModelStore.getModelSignature';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_NB;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_NB FOR 'engine.NaiveBayes.getModelDetailsNB';

-- A job that was running when the server stopped has ended
CALL SYS.SCHEDULER$RECOVER();
