  PROCEDURE <API NAME WF>(
      itemtype  IN VARCHAR2,
      itemkey   IN VARCHAR2,
      actid     IN NUMBER,
      funcmode  IN VARCHAR2,
      resultout OUT NOCOPY VARCHAR2)
  IS
    case_table	VARCHAR2(62);
    model_name	VARCHAR2(62);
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
    <PACKAGE NAME>.<API NAME>(case_table,
      model_name => model_name);
    resultout := wf_engine.eng_completed;
  EXCEPTION
    WHEN OTHERS THEN
      wf_core.context('<PACKAGE NAME>', '<API NAME WF>', itemtype, itemkey, TO_CHAR(actid), funcmode);
      RAISE;
  END;

