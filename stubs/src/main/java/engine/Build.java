// Stands in for the database's mining engine: one model build as BUILD_PROGRAM hands it to an
// algorithm, with the build's cases and settings, and the means to write the model's detail tables.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Build {
    /** What each algorithm of the engine does: builds its fitted model from the build. */
    public interface Algorithm {
        /**
         * Fits the model to the cases, records the settings it used in m_settings (through
         * setting) and writes its detail tables.
         */
        MiningModel build(Build build) throws SQLException;
    }

    /** The job's session, in the owner's schema */
    public final Connection m_conn;
    public final String m_owner;
    /** The model's name as stored */
    public final String m_name;
    /** The key of the model's rows in the engine's SYS tables */
    public final long m_id;
    /** CLASSIFICATION, REGRESSION, CLUSTERING, ASSOCIATION_RULES, ATTRIBUTE_IMPORTANCE or FEATURE_EXTRACTION */
    public final String m_function;
    /** The target column, or null */
    public final String m_target;
    /** The settings, name to value: the settings table's rows, then the defaults the build took */
    public final Map m_settings;
    public final BuildData m_data;

    Build(Connection conn, String owner, String name, long id, String function, Map settings, BuildData data) {
        m_conn = conn;
        m_owner = owner;
        m_name = name;
        m_id = id;
        m_function = function;
        m_target = data.m_target;
        m_settings = settings;
        m_data = data;
    }

    /** The value of a setting; the default, which the model then keeps, when the build has none. */
    public String setting(String name, String defaultValue) {
        String value = (String) m_settings.get(name);
        if (value == null) {
            value = defaultValue;
            m_settings.put(name, value);
        }
        return value;
    }

    public double setting(String name, double defaultValue) {
        return Double.parseDouble(setting(name, Sql.text(Double.valueOf(defaultValue))));
    }

    /** Writes the predictor table DM$P5 of the model: the build data's attributes, which the filter dialogs read. */
    public void predictors() throws SQLException {
        int[] attributes = m_data.attributes();
        List rows = new ArrayList();
        for (int a = 0; a < attributes.length; a++) {
            rows.add(new Object[] { m_data.m_columns[attributes[a]] });
        }
        table("DM$P5", "ATTRIBUTE_NAME VARCHAR2(128)", rows);
    }

    /** Creates the detail table <prefix><model name> (prefix DM$P<x>) in the owner's schema with the rows. */
    public void table(String prefix, String columns, List rows) throws SQLException {
        Sql.createTable(m_conn, m_owner, prefix + m_name, columns, rows);
    }
}
