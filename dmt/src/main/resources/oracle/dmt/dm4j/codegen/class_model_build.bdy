  PROCEDURE <API NAME>(
      case_table IN VARCHAR2 DEFAULT <case_table default>,
      <additional_table_params>,
      model_name IN VARCHAR2 DEFAULT <model_name default>,
      test_metric_name IN VARCHAR2 DEFAULT <test_metric_name default>,
      confusion_matrix_name IN VARCHAR2 DEFAULT <confusion_matrix_name default>,
      lift_result_name IN VARCHAR2 DEFAULT <lift_result_name default>,
      roc_result_name IN VARCHAR2 DEFAULT <roc_result_name default>,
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
    v_prior                  VARCHAR2(30);
    v_build_cm               VARCHAR2(30);
    v_test_cm                VARCHAR2(30);
    v_apply_result           VARCHAR2(30);
    v_accuracy               NUMBER;
    v_area_under_curve       NUMBER;
  BEGIN
    IF <generate caseid default> THEN
      v_case_data := table_query(case_table, '<CASEID>');
    ELSE
      v_case_data := table_query(case_table);
    END IF;
    IF drop_output THEN
      drop_model(model_name);
      drop_table(test_metric_name);
      drop_table(confusion_matrix_name);
      drop_table(lift_result_name);
      drop_table(roc_result_name);
    END IF;

<INPUT DATA PREPARATION>
<DATA TRANSFORMATIONS>
<MINING DATA PREPARATION>
  ----- Start: Model Build -----
<PRIOR SETTING>
<BUILD COST MATRIX SETTING>
<BUILD SETTING>
    DBMS_DATA_MINING.CREATE_MODEL(
      model_name          => model_name,
      mining_function     => DBMS_DATA_MINING.CLASSIFICATION,
      data_table_name     => v_build_data,
      case_id_column_name => '<CASEID>',
      target_column_name  => '<target default>',
      settings_table_name => v_build_setting);
  ----- End: Model Build -----

  ----- Start: Model Test -----
    IF (v_test_data IS NOT NULL AND test_metric_name IS NOT NULL) THEN
<TEST COST MATRIX SETTING>
      v_apply_result := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));
      DBMS_DATA_MINING.APPLY(
        model_name          => model_name,
        data_table_name     => v_test_data,
        case_id_column_name => '<CASEID>',
        result_table_name   => v_apply_result);
      create_metric_table(test_metric_name);
      IF confusion_matrix_name IS NOT NULL THEN
        DBMS_DATA_MINING.COMPUTE_CONFUSION_MATRIX(
          accuracy                    => v_accuracy,
          apply_result_table_name     => v_apply_result,
          target_table_name           => v_test_data,
          case_id_column_name         => '<CASEID>',
          target_column_name          => '<target default>',
          confusion_matrix_table_name => confusion_matrix_name,
          cost_matrix_table_name      => v_test_cm);
        insert_metric(test_metric_name, 'ACCURACY', NULL, v_accuracy);
        insert_metric(test_metric_name, 'CONFUSION_MATRIX_TABLE', confusion_matrix_name, NULL);
      END IF;
      IF lift_result_name IS NOT NULL THEN
        DBMS_DATA_MINING.COMPUTE_LIFT(
          apply_result_table_name => v_apply_result,
          target_table_name       => v_test_data,
          case_id_column_name     => '<CASEID>',
          target_column_name      => '<target default>',
          lift_table_name         => lift_result_name,
          positive_target_value   => <positive target value default>,
          num_quantiles           => <num_quantiles default>,
          cost_matrix_table_name  => v_test_cm);
        insert_metric(test_metric_name, 'LIFT_TABLE', lift_result_name, NULL);
      END IF;
      IF roc_result_name IS NOT NULL THEN
        DBMS_DATA_MINING.COMPUTE_ROC(
          roc_area_under_curve    => v_area_under_curve,
          apply_result_table_name => v_apply_result,
          target_table_name       => v_test_data,
          case_id_column_name     => '<CASEID>',
          target_column_name      => '<target default>',
          roc_table_name          => roc_result_name,
          positive_target_value   => <positive target value default>);
        insert_metric(test_metric_name, 'ROC_TABLE', roc_result_name, NULL);
        insert_metric(test_metric_name, 'AREA_UNDER_CURVE', NULL, v_area_under_curve);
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

