// Stands in for the database's mining engine: its job program BUILD_PROGRAM, which builds a model
// as the engine's CREATE_MODEL does: it reads its arguments and the settings table, hands the
// build's cases to the algorithm that ALGO_NAME names (or the function's default) and keeps what
// the algorithm fitted in the model store.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a model from the job's arguments. It rejects a name already in the model store, takes
 * ALGO_NAME from the settings table or else the function's default in DEFAULTS, and requires that
 * name in ALGORITHMS before reading the cases. The chosen algorithm fits the model on a Build with
 * a fresh id. Any exception while fitting or storing, including a stop seen after fitting,
 * discards the model's rows before it is rethrown. Setting names are upper-cased and their values
 * kept as read.
 */
final class BuildProgram implements Job.Program {
    /** ALGO_NAME values and the algorithm names of the model catalogue */
    private static final String[][] ALGORITHMS = {
        { "ALGO_NAIVE_BAYES", "NAIVE_BAYES" },
        { "ALGO_ADAPTIVE_BAYES_NETWORK", "ADAPTIVE_BAYES_NETWORK" },
        { "ALGO_DECISION_TREE", "DECISION_TREE" },
        { "ALGO_SUPPORT_VECTOR_MACHINES", "SUPPORT_VECTOR_MACHINES" },
        { "ALGO_KMEANS", "KMEANS" },
        { "ALGO_O_CLUSTER", "O_CLUSTER" },
        { "ALGO_APRIORI_ASSOCIATION_RULES", "APRIORI_ASSOCIATION_RULES" },
        { "ALGO_AI_MDL", "MINIMUM_DESCRIPTION_LENGTH" },
        { "ALGO_NONNEGATIVE_MATRIX_FACTOR", "NONNEGATIVE_MATRIX_FACTOR" }
    };

    /** The algorithm the engine takes for each function when the settings name none */
    private static final String[][] DEFAULTS = {
        { "CLASSIFICATION", "ALGO_NAIVE_BAYES" },
        { "REGRESSION", "ALGO_SUPPORT_VECTOR_MACHINES" },
        { "CLUSTERING", "ALGO_KMEANS" },
        { "ASSOCIATION_RULES", "ALGO_APRIORI_ASSOCIATION_RULES" },
        { "ATTRIBUTE_IMPORTANCE", "ALGO_AI_MDL" },
        { "FEATURE_EXTRACTION", "ALGO_NONNEGATIVE_MATRIX_FACTOR" }
    };

    /** The algorithm of an ALGO_NAME value. */
    static Build.Algorithm algorithm(String algoName) throws SQLException {
        if (algoName.equals("ALGO_NAIVE_BAYES")) {
            return new NaiveBayes();
        }
        if (algoName.equals("ALGO_KMEANS")) {
            return new KMeans();
        }
        if (algoName.equals("ALGO_O_CLUSTER")) {
            return new OCluster();
        }
        if (algoName.equals("ALGO_NONNEGATIVE_MATRIX_FACTOR")) {
            return new NMF();
        }
        if (algoName.equals("ALGO_APRIORI_ASSOCIATION_RULES")) {
            return new Association();
        }
        if (algoName.equals("ALGO_DECISION_TREE")) {
            return new DecisionTree();
        }
        if (algoName.equals("ALGO_SUPPORT_VECTOR_MACHINES")) {
            return new SupportVectorMachine();
        }
        if (algoName.equals("ALGO_ADAPTIVE_BAYES_NETWORK")) {
            return new AdaptiveBayesNetwork();
        }
        if (algoName.equals("ALGO_AI_MDL")) {
            return new MinimumDescriptionLength();
        }
        throw new SQLException("invalid setting value " + algoName + " for ALGO_NAME", "42000", 40209);
    }

    public void run(Job job) throws Exception {
        Connection c = job.connection();
        String owner = job.owner();
        String name = Sql.name(job.argument("MODEL_NAME"), owner)[1];
        if (ModelStore.find(c, Sql.quote(owner, name)) != null) {
            throw new SQLException("mining model " + name + " already exists", "42000", 40273);
        }
        String function = job.argument("MINING_FUNCTION");
        Map settings = readSettings(c, job);
        String algoName = (String) settings.get("ALGO_NAME");
        for (int i = 0; algoName == null && i < DEFAULTS.length; i++) {
            if (DEFAULTS[i][0].equals(function)) {
                algoName = DEFAULTS[i][1];
            }
        }
        String algorithm = null;
        for (int i = 0; i < ALGORITHMS.length; i++) {
            if (ALGORITHMS[i][0].equals(algoName)) {
                algorithm = ALGORITHMS[i][1];
            }
        }
        if (algorithm == null) {
            throw new SQLException("invalid setting value " + algoName + " for ALGO_NAME", "42000", 40209);
        }
        settings.put("ALGO_NAME", algoName);

        String[] table = job.table("DATA_TABLE_NAME", "DATA_SCHEMA_NAME");
        String caseId = column(job.argument("CASE_ID_COLUMN_NAME"));
        String target = column(job.argument("TARGET_COLUMN_NAME"));
        long start = System.currentTimeMillis();
        BuildData data = BuildData.read(c, table[0], table[1], caseId, target);
        job.checkStopped();

        Build build = new Build(c, owner, name, ModelStore.newId(c), function, settings, data);
        try {
            MiningModel model = algorithm(algoName).build(build);
            job.checkStopped();
            ModelStore.store(build, algorithm, model, System.currentTimeMillis() - start);
        } catch (Exception e) {
            ModelStore.discard(c, owner, name, build.m_id);
            throw e;
        }
    }

    /** A column named in an argument, as stored; null for none. */
    private static String column(String text) {
        return text == null || text.trim().length() == 0 ? null : Sql.name(text, null)[1];
    }

    /** The rows of the settings table, name to value. */
    private static Map readSettings(Connection c, Job job) throws SQLException {
        Map settings = new LinkedHashMap();
        if (job.argument("SETTINGS_TABLE_NAME") == null) {
            return settings;
        }
        String[] t = job.table("SETTINGS_TABLE_NAME", "SETTINGS_SCHEMA_NAME");
        List rows = Sql.query(c, "SELECT SETTING_NAME, SETTING_VALUE FROM " + Sql.quote(t[0], t[1]));
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            settings.put(((String) row[0]).toUpperCase(), row[1]);
        }
        return settings;
    }
}
