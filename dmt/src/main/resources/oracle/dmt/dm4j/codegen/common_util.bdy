  ----- Common utilities of the generated procedures -----

  -- A statement of any length, kept as the lines lb..ub of lstmt
  TYPE LSTMT_REC_TYPE IS RECORD (
    lstmt DBMS_SQL.VARCHAR2A,
    lb    BINARY_INTEGER DEFAULT 1,
    ub    BINARY_INTEGER DEFAULT 0);

  TYPE LSTMT_REC_TYPE_ARRAY IS TABLE OF LSTMT_REC_TYPE;

  -- Names of database objects, or queries
  TYPE TABLE_ARRAY IS TABLE OF VARCHAR2(32767);

  PROCEDURE ls_append(r_lstmt IN OUT NOCOPY LSTMT_REC_TYPE, p_txt IN VARCHAR2) IS
  BEGIN
    r_lstmt.ub := r_lstmt.ub + 1;
    r_lstmt.lstmt(r_lstmt.ub) := p_txt;
  END ls_append;

  PROCEDURE ls_append(r_lstmt IN OUT NOCOPY LSTMT_REC_TYPE, p_txt IN LSTMT_REC_TYPE) IS
  BEGIN
    FOR i IN p_txt.lb..p_txt.ub LOOP
      ls_append(r_lstmt, p_txt.lstmt(i));
    END LOOP;
  END ls_append;

  -- A name for a new temporary object: the prefix and a unique suffix, max_len characters at most
  FUNCTION create_new_temp_table_name(prefix IN VARCHAR2, max_len IN NUMBER DEFAULT 30)
    RETURN VARCHAR2 IS
    v_name VARCHAR2(30);
  BEGIN
    SELECT SUBSTR(prefix || RAWTOHEX(SYS_GUID()), 1, max_len) INTO v_name FROM DUAL;
    RETURN v_name;
  END create_new_temp_table_name;

  -- Keeps the name of a temporary object, dropped at the end of the run, and returns it
  FUNCTION ADD_TEMP_TABLE(tempTables IN OUT NOCOPY TABLE_ARRAY, temp IN VARCHAR2)
    RETURN VARCHAR2 IS
  BEGIN
    tempTables.EXTEND;
    tempTables(tempTables.LAST) := temp;
    RETURN temp;
  END ADD_TEMP_TABLE;

  PROCEDURE drop_table(table_name IN VARCHAR2) IS
  BEGIN
    EXECUTE IMMEDIATE 'DROP TABLE ' || table_name || ' PURGE';
  EXCEPTION
    WHEN OTHERS THEN
      NULL; -- no such table
  END drop_table;

  PROCEDURE drop_view(view_name IN VARCHAR2) IS
  BEGIN
    EXECUTE IMMEDIATE 'DROP VIEW ' || view_name;
  EXCEPTION
    WHEN OTHERS THEN
      NULL; -- no such view
  END drop_view;

  PROCEDURE drop_index(index_name IN VARCHAR2) IS
  BEGIN
    EXECUTE IMMEDIATE 'DROP INDEX ' || index_name;
  EXCEPTION
    WHEN OTHERS THEN
      NULL; -- no such index
  END drop_index;

  PROCEDURE drop_model(model_name IN VARCHAR2) IS
  BEGIN
    DBMS_DATA_MINING.DROP_MODEL(model_name);
  EXCEPTION
    WHEN OTHERS THEN
      NULL; -- no such model
  END drop_model;

  -- Drops the temporary objects, the last made first
  PROCEDURE drop_temp_tables(tempTables IN TABLE_ARRAY) IS
  BEGIN
    FOR i IN REVERSE 1..tempTables.COUNT LOOP
      drop_index(tempTables(i));
      drop_view(tempTables(i));
      drop_table(tempTables(i));
    END LOOP;
  END drop_temp_tables;

  -- Runs a statement of any length, such as CREATE TABLE ... AS SELECT or CREATE VIEW ... AS
  PROCEDURE create_table_from_query(query IN OUT NOCOPY LSTMT_REC_TYPE) IS
    v_cursor INTEGER;
    v_ret    INTEGER;
  BEGIN
    v_cursor := DBMS_SQL.OPEN_CURSOR;
    DBMS_SQL.PARSE(v_cursor, query.lstmt, query.lb, query.ub, FALSE, DBMS_SQL.NATIVE);
    v_ret := DBMS_SQL.EXECUTE(v_cursor);
    DBMS_SQL.CLOSE_CURSOR(v_cursor);
  EXCEPTION
    WHEN OTHERS THEN
      IF DBMS_SQL.IS_OPEN(v_cursor) THEN
        DBMS_SQL.CLOSE_CURSOR(v_cursor);
      END IF;
      RAISE;
  END create_table_from_query;

  -- The query of a table; with a case id name it numbers the rows in a column of that name
  FUNCTION table_query(table_name IN VARCHAR2, case_id_name IN VARCHAR2 DEFAULT NULL)
    RETURN VARCHAR2 IS
  BEGIN
    IF case_id_name IS NULL THEN
      RETURN 'SELECT * FROM ' || table_name;
    END IF;
    RETURN 'SELECT ROWNUM ' || case_id_name || ', t.* FROM ' || table_name || ' t';
  END table_query;

  -- The queries of tables
  FUNCTION table_queries(table_names IN TABLE_ARRAY) RETURN TABLE_ARRAY IS
    v_queries TABLE_ARRAY := TABLE_ARRAY();
  BEGIN
    FOR i IN 1..table_names.COUNT LOOP
      v_queries.EXTEND;
      v_queries(i) := table_query(table_names(i));
    END LOOP;
    RETURN v_queries;
  END table_queries;

  -- Names of the columns of a table
  TYPE TARGET_VALUES_LIST IS TABLE OF VARCHAR2(32767);

  -- The statement that creates the table result_name of the columns of the rows of source_name
  -- that a stratified sample or split takes: the rows of each value of target (a column name,
  -- quoted or not) ranked in the same pseudo-random order, those whose rank compares by op
  -- (' < ' for a sample or the build rows, ' >= ' for the test rows) with percentage of the
  -- value's rows; with equal_distribution each value has the same share, percentage of all rows
  FUNCTION GENERATE_STRATIFIED_SQL(result_name IN VARCHAR2, source_name IN VARCHAR2,
                                   columns IN TARGET_VALUES_LIST, target IN VARCHAR2,
                                   percentage IN NUMBER, op IN VARCHAR2,
                                   equal_distribution IN BOOLEAN DEFAULT FALSE)
    RETURN VARCHAR2 IS
    v_columns VARCHAR2(32767);
    v_target  VARCHAR2(130) := target;
    v_size    VARCHAR2(300);
  BEGIN
    FOR i IN 1..columns.COUNT LOOP
      IF i > 1 THEN
        v_columns := v_columns || ', ';
      END IF;
      v_columns := v_columns || columns(i);
    END LOOP;
    IF SUBSTR(v_target, 1, 1) <> '"' THEN
      v_target := '"' || v_target || '"';
    END IF;
    IF equal_distribution THEN
      v_size := 'COUNT(*) OVER () * ' || percentage || ' / 100 / COUNT(DISTINCT ' || v_target || ') OVER ()';
    ELSE
      v_size := 'COUNT(*) OVER (PARTITION BY ' || v_target || ') * ' || percentage || ' / 100';
    END IF;
    RETURN 'CREATE TABLE ' || result_name || ' AS SELECT ' || v_columns ||
           ' FROM (SELECT s.*, ROW_NUMBER() OVER (PARTITION BY ' || v_target ||
           ' ORDER BY ORA_HASH(s.DM$ROW, 4294967295, 12345), s.DM$ROW) - 1 DM$RANK, ' || v_size ||
           ' DM$SIZE FROM (SELECT t.*, ROWNUM DM$ROW FROM ' || source_name || ' t) s) WHERE DM$RANK' ||
           op || 'DM$SIZE';
  END GENERATE_STRATIFIED_SQL;

  -- A test metrics table: one row for each metric, with a text or a number as its value
  PROCEDURE create_metric_table(metric_table IN VARCHAR2) IS
  BEGIN
    EXECUTE IMMEDIATE 'CREATE TABLE ' || metric_table ||
      ' (METRIC_NAME VARCHAR2(30), METRIC_VARCHAR_VALUE VARCHAR2(4000), METRIC_NUM_VALUE NUMBER)';
  END create_metric_table;

  PROCEDURE insert_metric(metric_table IN VARCHAR2, metric_name IN VARCHAR2,
                          varchar_value IN VARCHAR2, num_value IN NUMBER) IS
  BEGIN
    EXECUTE IMMEDIATE 'INSERT INTO ' || metric_table || ' VALUES (:1, :2, :3)'
      USING metric_name, varchar_value, num_value;
  END insert_metric;

