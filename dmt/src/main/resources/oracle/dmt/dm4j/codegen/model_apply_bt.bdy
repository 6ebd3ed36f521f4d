  -- The apply query of the case data and the additional data, given as queries; the temporary
  -- objects it makes are added to tempTables
  FUNCTION <API NAME BT>(
      v_case_data     IN VARCHAR2,
      additional_data IN TABLE_ARRAY,
      model_name      IN VARCHAR2,
      tempTables      IN OUT NOCOPY TABLE_ARRAY) RETURN LSTMT_REC_TYPE
  IS
    v_tmp_lstmt              LSTMT_REC_TYPE;
    v_2d_view                LSTMT_REC_TYPE;
    v_txn_views              LSTMT_REC_TYPE_ARRAY := LSTMT_REC_TYPE_ARRAY();
    v_2d_txt_view            VARCHAR2(30);
    v_content_index          VARCHAR2(30);
    v_content_index_pref     VARCHAR2(30);
    v_category_temp_table    VARCHAR2(30);
    v_term_definitions       VARCHAR2(30);
    v_term_final_table       VARCHAR2(30);
    v_term_final_table_index VARCHAR2(30);
  BEGIN
<INPUT DATA PREPARATION>
<DATA TRANSFORMATIONS>
<MINING DATA PREPARATION>
  ----- Start: Apply -----
<APPLY OPERATION>
  ----- End: Apply -----
    RETURN v_tmp_lstmt;
  END;

  -- Keeps the apply result of the case data and the additional data, given as queries, in a
  -- table or a view
  PROCEDURE <API NAME HP>(
      v_case_data       IN VARCHAR2,
      additional_data   IN TABLE_ARRAY,
      model_name        IN VARCHAR2,
      apply_result_name IN VARCHAR2,
      table_output      IN BOOLEAN,
      drop_output       IN BOOLEAN)
  IS
    v_tempTables TABLE_ARRAY := TABLE_ARRAY();
    v_query      LSTMT_REC_TYPE;
    v_tmp_lstmt  LSTMT_REC_TYPE;
  BEGIN
    IF drop_output THEN
      drop_view(apply_result_name);
      drop_table(apply_result_name);
    END IF;
    v_query := <API NAME BT>(v_case_data, additional_data, model_name, v_tempTables);
    IF table_output THEN
      ls_append(v_tmp_lstmt, 'CREATE TABLE ' || apply_result_name || ' AS ');
      ls_append(v_tmp_lstmt, v_query);
      create_table_from_query(v_tmp_lstmt);
      drop_temp_tables(v_tempTables);
    ELSE
      -- the view reads the temporary objects, which are therefore kept
      ls_append(v_tmp_lstmt, 'CREATE VIEW ' || apply_result_name || ' AS ');
      ls_append(v_tmp_lstmt, v_query);
      create_table_from_query(v_tmp_lstmt);
    END IF;
  EXCEPTION
    WHEN OTHERS THEN
      drop_temp_tables(v_tempTables);
      RAISE;
  END;

  PROCEDURE <API NAME>(
      case_table IN VARCHAR2 DEFAULT <case_table default>,
      <additional_table_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>,
      apply_result_name IN VARCHAR2 DEFAULT <apply_result_name default>,
      table_output IN BOOLEAN DEFAULT <table_output default>,
      drop_output IN BOOLEAN DEFAULT <drop_output default>)
  IS
    v_case_data VARCHAR2(32767);
  BEGIN
    IF <generate caseid default> THEN
      v_case_data := table_query(case_table, '<CASEID>');
    ELSE
      v_case_data := table_query(case_table);
    END IF;
    <API NAME HP>(v_case_data, table_queries(TABLE_ARRAY(<additional_table_array>)), model_name,
        apply_result_name, table_output, drop_output);
  END;

  PROCEDURE <API NAME ST>(
      case_sql IN VARCHAR2,
      <additional_sql_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>,
      apply_result_name IN VARCHAR2 DEFAULT <apply_result_name default>,
      table_output IN BOOLEAN DEFAULT <table_output default>,
      drop_output IN BOOLEAN DEFAULT <drop_output default>)
  IS
  BEGIN
    <API NAME HP>(case_sql, TABLE_ARRAY(<additional_sql_array>), model_name,
        apply_result_name, table_output, drop_output);
  END;

