  -- Reads the apply result of the case data and the additional data, given as queries
  FUNCTION <API NAME RT>(
      v_case_data     IN VARCHAR2,
      additional_data IN TABLE_ARRAY,
      model_name      IN VARCHAR2) RETURN <TYPE TABLE NAME>
  IS
    v_tempTables TABLE_ARRAY := TABLE_ARRAY();
    v_query      LSTMT_REC_TYPE;
    v_cursor     INTEGER;
    v_ret        INTEGER;
    v_result     <TYPE TABLE NAME> := <TYPE TABLE NAME>();
<APPLY RESULT COLUMNS DECLARATION>
  BEGIN
    v_query := <API NAME BT>(v_case_data, additional_data, model_name, v_tempTables);
    v_cursor := DBMS_SQL.OPEN_CURSOR;
    DBMS_SQL.PARSE(v_cursor, v_query.lstmt, v_query.lb, v_query.ub, FALSE, DBMS_SQL.NATIVE);
<DEFINE APPLY RESULT COLUMNS>
    v_ret := DBMS_SQL.EXECUTE(v_cursor);
    WHILE DBMS_SQL.FETCH_ROWS(v_cursor) > 0 LOOP
<RETRIEVE APPLY RESULT COLUMNS>
      v_result.EXTEND;
      v_result(v_result.LAST) := <TYPE RECORD NAME>(<apply_result_type_list>);
    END LOOP;
    DBMS_SQL.CLOSE_CURSOR(v_cursor);
    drop_temp_tables(v_tempTables);
    RETURN v_result;
  EXCEPTION
    WHEN OTHERS THEN
      IF DBMS_SQL.IS_OPEN(v_cursor) THEN
        DBMS_SQL.CLOSE_CURSOR(v_cursor);
      END IF;
      drop_temp_tables(v_tempTables);
      RAISE;
  END;

  FUNCTION <API NAME SR>(
      case_sql IN VARCHAR2,
      <additional_sql_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>)
    RETURN <TYPE TABLE NAME>
  IS
  BEGIN
    RETURN <API NAME RT>(case_sql, TABLE_ARRAY(<additional_sql_array>), model_name);
  END;

  FUNCTION <API NAME SC>(
      case_sql IN VARCHAR2,
      <additional_sql_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>)
    RETURN SYS_REFCURSOR
  IS
    v_result <TYPE TABLE NAME>;
    v_cursor SYS_REFCURSOR;
  BEGIN
    v_result := <API NAME RT>(case_sql, TABLE_ARRAY(<additional_sql_array>), model_name);
    OPEN v_cursor FOR SELECT * FROM TABLE(v_result);
    RETURN v_cursor;
  END;

