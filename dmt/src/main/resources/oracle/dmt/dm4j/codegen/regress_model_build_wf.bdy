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
    residual_plot_data_name	VARCHAR2(62);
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
    residual_plot_data_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'RESIDUAL_PLOT_DATA_NAME');
<WF RETRIEVE ADDITIONAL TABLES>
    <PACKAGE NAME>.<API NAME>(case_table, <additional_table_array>,
      model_name => model_name,
      test_metric_name => test_metric_name,
      residual_plot_data_name => residual_plot_data_name);
    resultout := wf_engine.eng_completed;
  EXCEPTION
    WHEN OTHERS THEN
      wf_core.context('<PACKAGE NAME>', '<API NAME WF>', itemtype, itemkey, TO_CHAR(actid), funcmode);
      RAISE;
  END;

