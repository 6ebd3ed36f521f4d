  PROCEDURE <API NAME>(
      case_table IN VARCHAR2 DEFAULT <case_table default>,
      <additional_table_params>,
      model_name IN VARCHAR2,
      test_metric_name IN VARCHAR2 DEFAULT <test_metric_name default>,
      residual_plot_data_name IN VARCHAR2 DEFAULT <residual_plot_data_name default>,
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
    v_apply_result           VARCHAR2(30);
    v_root_mean_sq           NUMBER;
    v_mean_abs_error         NUMBER;
    v_mean_actual            NUMBER;
    v_mean_predicted         NUMBER;
  BEGIN
    IF <generate caseid default> THEN
      v_case_data := table_query(case_table, '<CASEID>');
    ELSE
      v_case_data := table_query(case_table);
    END IF;
    IF drop_output THEN
      drop_table(test_metric_name);
      drop_table(residual_plot_data_name);
    END IF;

<INPUT DATA PREPARATION>
<DATA TRANSFORMATIONS>
<MINING DATA PREPARATION>
  ----- Start: Model Test -----
    IF (v_test_data IS NOT NULL AND test_metric_name IS NOT NULL) THEN
      v_apply_result := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));
      EXECUTE IMMEDIATE 'CREATE TABLE ' || v_apply_result || ' AS SELECT <CASEID>, ' ||
        '<target default> actual, ' ||
        'PREDICTION(' || model_name || ' USING *) * <XNORM_SCALE> + <XNORM_SHIFT> prediction FROM ' ||
        v_test_data;
      EXECUTE IMMEDIATE 'SELECT SQRT(AVG(POWER(prediction - actual, 2))), ' ||
        'AVG(ABS(prediction - actual)), AVG(actual), AVG(prediction) FROM ' || v_apply_result
        INTO v_root_mean_sq, v_mean_abs_error, v_mean_actual, v_mean_predicted;
      create_metric_table(test_metric_name);
      insert_metric(test_metric_name, 'TARGET_ATTRIBUTE', '<non-quote target default>', NULL);
      insert_metric(test_metric_name, 'ROOT_MEAN_SQ', NULL, v_root_mean_sq);
      insert_metric(test_metric_name, 'MEAN_ABS_ERROR', NULL, v_mean_abs_error);
      insert_metric(test_metric_name, 'MEAN_ACTUAL_VALUE', NULL, v_mean_actual);
      insert_metric(test_metric_name, 'MEAN_PREDICTED_VALUE', NULL, v_mean_predicted);
      IF residual_plot_data_name IS NOT NULL THEN
        EXECUTE IMMEDIATE 'CREATE TABLE ' || residual_plot_data_name || ' AS SELECT <CASEID>, ' ||
          'actual, prediction, actual - prediction residual FROM ' || v_apply_result;
        insert_metric(test_metric_name, 'RESIDUAL_PLOT_TABLE', residual_plot_data_name, NULL);
      END IF;
      COMMIT;
    END IF;
  ----- End: Model Test -----
    drop_temp_tables(v_tempTables);
  EXCEPTION
    WHEN OTHERS THEN
      drop_temp_tables(v_tempTables);
      RAISE;
  END;

