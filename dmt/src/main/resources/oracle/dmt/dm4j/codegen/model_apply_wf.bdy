  PROCEDURE <API NAME WF>(
      itemtype  IN VARCHAR2,
      itemkey   IN VARCHAR2,
      actid     IN NUMBER,
      funcmode  IN VARCHAR2,
      resultout OUT NOCOPY VARCHAR2)
  IS
    case_table	VARCHAR2(62);
    case_sql	VARCHAR2(32767);
    model_name	VARCHAR2(62);
    apply_result_name	VARCHAR2(62);
<WF ADDITIONAL TABLES DECLARATION>
<WF ADDITIONAL SQLS DECLARATION>
  BEGIN
    IF (funcmode <> 'RUN') THEN
      resultout := wf_engine.eng_null;
      RETURN;
    END IF;
    case_table := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'CASE_TABLE');
    case_sql := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'CASE_SQL');
    model_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'MODEL_NAME');
    apply_result_name := wf_engine.GetItemAttrText (
                          itemtype => itemtype,
                          itemkey => itemkey,
                          aname => 'APPLY_RESULT_NAME');
<WF RETRIEVE ADDITIONAL TABLES>
<WF RETRIEVE ADDITIONAL SQLS>
    IF (case_sql IS NOT NULL) THEN
      <PACKAGE NAME>.<API NAME ST>(case_sql, <additional_sql_array>,
        model_name => model_name,
        apply_result_name => apply_result_name);
    ELSE
      <PACKAGE NAME>.<API NAME>(case_table, <additional_table_array>,
        model_name => model_name,
        apply_result_name => apply_result_name);
    END IF;
    resultout := wf_engine.eng_completed;
  EXCEPTION
    WHEN OTHERS THEN
      wf_core.context('<PACKAGE NAME>', '<API NAME WF>', itemtype, itemkey, TO_CHAR(actid), funcmode);
      RAISE;
  END;

