  PROCEDURE <API NAME>(
      case_table IN VARCHAR2 DEFAULT <case_table default>,
      <additional_table_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>,
      drop_output IN BOOLEAN DEFAULT <drop_output default>)
  IS
    additional_data          TABLE_ARRAY := table_queries(TABLE_ARRAY(<additional_table_array>));
    v_case_data              VARCHAR2(32767);
    v_tempTables             TABLE_ARRAY := TABLE_ARRAY();
    v_tmp_lstmt              LSTMT_REC_TYPE;
    v_2d_view                VARCHAR2(30);
    v_2d_temp_view           VARCHAR2(30);
    v_2d_view_build          VARCHAR2(30);
    v_2d_view_test           VARCHAR2(30);
    v_2d_txt_view            VARCHAR2(30);
    v_txn_views              TABLE_ARRAY := TABLE_ARRAY();
    v_txn_views_build        TABLE_ARRAY := TABLE_ARRAY();
    v_txn_views_test         TABLE_ARRAY := TABLE_ARRAY();
    v_txn_temp_views         TABLE_ARRAY := TABLE_ARRAY();
    v_content_index          VARCHAR2(30);
    v_content_index_pref     VARCHAR2(30);
    v_category_temp_table    VARCHAR2(30);
    v_term_definitions       VARCHAR2(30);
    v_term_final_table       VARCHAR2(30);
    v_term_final_table_test  VARCHAR2(30);
    v_term_final_table_index VARCHAR2(30);
    v_build_data             VARCHAR2(30);
    v_test_data              VARCHAR2(30);
    v_build_setting          VARCHAR2(30);
  BEGIN
    IF <generate caseid default> THEN
      v_case_data := table_query(case_table, '<CASEID>');
    ELSE
      v_case_data := table_query(case_table);
    END IF;
    IF drop_output THEN
      drop_model(model_name);
    END IF;

<INPUT DATA PREPARATION>
<DATA TRANSFORMATIONS>
<MINING DATA PREPARATION>
  ----- Start: Model Build -----
<BUILD SETTING>
    DBMS_DATA_MINING.CREATE_MODEL(
      model_name          => model_name,
      mining_function     => DBMS_DATA_MINING.ATTRIBUTE_IMPORTANCE,
      data_table_name     => v_build_data,
      case_id_column_name => '<CASEID>',
      target_column_name  => '<target default>',
      settings_table_name => v_build_setting);
  ----- End: Model Build -----

    drop_temp_tables(v_tempTables);
  EXCEPTION
    WHEN OTHERS THEN
      drop_temp_tables(v_tempTables);
      RAISE;
  END;

