-- Stands in for the database's mining engine: its scoring functions (engine.Scoring), which
-- oracle.jdbc.driver.H2Bridge declares after engine/engine.sql whenever a program first opens a
-- database. SqlTranslator turns PREDICTION(model[, value][ COST MODEL] USING d.*) and its kin into
-- SYS.DM_<function>(model, value, cost, ARRAY[column names], ROW(the row's columns)), and a ranked
-- value of PREDICTION_SET, CLUSTER_SET or FEATURE_SET into SYS.DM_SET_AT; it asks
-- SYS.DM_TARGET_TYPE for the type of a model's predictions.
DROP ALIAS IF EXISTS SYS.DM_PREDICTION;
CREATE FORCE ALIAS SYS.DM_PREDICTION FOR 'engine.Scoring.prediction';
DROP ALIAS IF EXISTS SYS.DM_PREDICTION_PROBABILITY;
CREATE FORCE ALIAS SYS.DM_PREDICTION_PROBABILITY FOR 'engine.Scoring.predictionProbability';
DROP ALIAS IF EXISTS SYS.DM_PREDICTION_COST;
CREATE FORCE ALIAS SYS.DM_PREDICTION_COST FOR 'engine.Scoring.predictionCost';
DROP ALIAS IF EXISTS SYS.DM_PREDICTION_DETAILS;
CREATE FORCE ALIAS SYS.DM_PREDICTION_DETAILS FOR 'engine.Scoring.predictionDetails';
DROP ALIAS IF EXISTS SYS.DM_CLUSTER_ID;
CREATE FORCE ALIAS SYS.DM_CLUSTER_ID FOR 'engine.Scoring.clusterId';
DROP ALIAS IF EXISTS SYS.DM_CLUSTER_PROBABILITY;
CREATE FORCE ALIAS SYS.DM_CLUSTER_PROBABILITY FOR 'engine.Scoring.clusterProbability';
DROP ALIAS IF EXISTS SYS.DM_CLUSTER_DISTANCE;
CREATE FORCE ALIAS SYS.DM_CLUSTER_DISTANCE FOR 'engine.Scoring.clusterDistance';
DROP ALIAS IF EXISTS SYS.DM_FEATURE_ID;
CREATE FORCE ALIAS SYS.DM_FEATURE_ID FOR 'engine.Scoring.featureId';
DROP ALIAS IF EXISTS SYS.DM_FEATURE_VALUE;
CREATE FORCE ALIAS SYS.DM_FEATURE_VALUE FOR 'engine.Scoring.featureValue';
DROP ALIAS IF EXISTS SYS.DM_SET_AT;
CREATE FORCE ALIAS SYS.DM_SET_AT FOR 'engine.Scoring.setAt';
DROP ALIAS IF EXISTS SYS.DM_TARGET_TYPE;
CREATE FORCE ALIAS SYS.DM_TARGET_TYPE FOR 'engine.Scoring.targetType';
