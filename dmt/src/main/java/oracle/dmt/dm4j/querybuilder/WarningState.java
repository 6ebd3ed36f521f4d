package oracle.dmt.dm4j.querybuilder;

/**
 * Answer of the warning dialog of the query builder: getSave is true when the user chose to save
 * the query before leaving.
 */
public class WarningState {

    /**
     * Stays false unless setSave is called, so a dialog left without choosing reads as not saving.
     */
    private boolean m_save = false;

    public boolean getSave() {
        return m_save;
    }

    public void setSave(boolean save) {
        m_save = save;
    }
}
