-- Stands in for the database's mining engine: the DBMS_DATA_MINING functions of its decision tree,
-- adaptive Bayes network, support vector machines and attribute importance, as Java functions of
-- package engine that run inside the H2 server. oracle.jdbc.driver.H2Bridge runs this script after
-- engine.sql whenever a program first opens a database; every statement only creates or replaces.

-- Decision tree (engine.DecisionTree)
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_XML;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_XML FOR 'engine.DecisionTree.getModelDetailsXML';
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_DT_NODES;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_DT_NODES FOR 'engine.DecisionTree.getDTNodes';

-- Support vector machines (engine.SupportVectorMachine)
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_SVM;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_SVM FOR 'engine.SupportVectorMachine.getModelDetailsSVM';

-- Adaptive Bayes network (engine.AdaptiveBayesNetwork): the predicates of its rules are kept in
-- SYS.NESTED_PREDICATE$ (engine.sql)
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_ABN;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_ABN FOR 'engine.AdaptiveBayesNetwork.getModelDetailsABN';

-- Attribute importance (engine.MinimumDescriptionLength)
DROP ALIAS IF EXISTS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_AI;
CREATE FORCE ALIAS SYS.DBMS_DATA_MINING$GET_MODEL_DETAILS_AI FOR 'engine.MinimumDescriptionLength.getModelDetailsAI';
