  PROCEDURE <API NAME WF>(
      itemtype  IN VARCHAR2,
      itemkey   IN VARCHAR2,
      actid     IN NUMBER,
      funcmode  IN VARCHAR2,
      resultout OUT NOCOPY VARCHAR2)
  IS
    case_table	VARCHAR2(62);
    model_name	VARCHAR2(62);
    test_metric_name	VARCHAR2(62);
    confusion_matrix_name	VARCHAR2(62);
    lift_result_name	VARCHAR2(62);
    roc_result_name	VARCHAR2(62);
<WF ADDITIONAL TABLES DECLARATION>
  BEGIN
    IF (funcmode <> 'RUN') THEN
      resultout := wf_engine.eng_null;
      RETURN;
    END IF;
    case_table := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'CASE_TABLE');
    model_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'MODEL_NAME');
    test_metric_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'TEST_METRIC_NAME');
    confusion_matrix_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'CONFUSION_MATRIX_NAME');
    lift_result_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'LIFT_RESULT_NAME');
    roc_result_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'ROC_RESULT_NAME');
<WF RETRIEVE ADDITIONAL TABLES>
    <PACKAGE NAME>.<API NAME>(case_table, <additional_table_array>,
      model_name => model_name,
      test_metric_name => test_metric_name,
      confusion_matrix_name => confusion_matrix_name,
      lift_result_name => lift_result_name,
      roc_result_name => roc_result_name);
    resultout := wf_engine.eng_completed;
  EXCEPTION
    WHEN OTHERS THEN
      wf_core.context('<PACKAGE NAME>', '<API NAME WF>', itemtype, itemkey, TO_CHAR(actid), funcmode);
      RAISE;
  END;

