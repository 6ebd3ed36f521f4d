package oracle.dmt.dm4j.querybuilder;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

/**
 * What the user entered to save the query of the query builder as a view: its name, its comment,
 * and whether the dialog was left with OK (getSave). The view goes into the schema of the user.
 */
public class CreateViewState {

    /**
     * The limit is counted in characters and is also the number shown in the error message.
     */
    private static final int COMMENT_LENGTH_MAX = 4000;

    private Connection m_connection;
    /**
     * The name and comment are never null, because the setters map null to "".
     */
    private String m_view = "";
    private String m_comment = "";
    /**
     * This stays false unless something calls setSave(true), so by default nothing is saved.
     */
    private boolean m_save = false;

    /**
     * @param connection the connection the name is checked on
     */
    public CreateViewState(Connection connection) throws Exception {
        m_connection = connection;
        // The generated name is only a proposal checked on this connection. The user may replace
        // it, and validate checks the final name again.
        m_view = ValidationUtil.createUniqueTableName("DM4J$V", connection, "");
    }

    /**
     * The name must be given, fit in 30 bytes, hold no double quote, not be ROWID and not name an
     * existing object; the comment may have 4000 characters at most.
     */
    public void validate(Vector messages) throws Exception {
        // Errors are appended to messages rather than thrown. Both the name check and the comment
        // check always run, so messages may hold errors for both.
        ViewNameState.validateObjectName(messages, m_view, ResourceUtilities.getUILabel("NAME"),
                                         m_connection,
                                         NameStateError.VIEW_NAME_EMPTY,
                                         NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                         NameStateError.VIEW_NAME_GREATER_30BYTES,
                                         NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES,
                                         NameStateError.VIEW_NAME_EQUALS_ROWID,
                                         NameStateError.VIEW_NAME_DUPLICATE);
        if (!ValidationUtil.checkStringLength(m_comment, COMMENT_LENGTH_MAX)) {
            // The message arguments are the field label and the limit of 4000.
            messages.add(new StateValidation(NameStateError.VIEW_NAME_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                                             ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                             new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                            Integer.toString(COMMENT_LENGTH_MAX) }));
        }
    }

    /**
     * @return the schema the view goes into: the one of the user
     */
    public String getSchema() {
        // The schema is read from the connection manager on every call and is not stored.
        return DM4JConnectionManager.getUser();
    }

    public String getView() {
        return m_view;
    }

    public void setView(String view) {
        // null becomes "", so validation sees an empty name instead of null.
        m_view = (view == null) ? "" : view;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        // null becomes "", so an omitted comment passes the length check.
        m_comment = (comment == null) ? "" : comment;
    }

    public boolean getSave() {
        return m_save;
    }

    public void setSave(boolean save) {
        m_save = save;
    }
}
