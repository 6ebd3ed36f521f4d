// Stands in for the database's mining engine where it reads text: the feature preparation
// (DRVODM.FEATURE_PREP) and explanation (DRVODM.FEATURE_EXPLAIN) table functions over a context
// index, and the terms of the text transformation (engine.TextProgram). Each document is split into
// sentences and those into tokens (smile's splitter and tokenizer), upper-cased, the stop list's
// words left out (the default stop list is smile's English one), and taken as regular terms
// (TOKEN_ON, the default) and/or their Porter stems (STEM_ON). The kept terms are the MAX_FEATURES
// terms found in most documents; they are numbered from 1 in that order and kept with their inverse
// document frequency in a feature table (ID, TEXT, IDF). A document's term weighs its count times
// its inverse document frequency (1 + ln((1 + documents) / (1 + documents holding it))); the
// document keeps its MAX_DOCTERMS heaviest terms, their weights scaled to a vector of length 1.
package engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import smile.nlp.dictionary.EnglishStopWords;
import smile.nlp.stemmer.PorterStemmer;
import smile.nlp.tokenizer.SimpleSentenceSplitter;
import smile.nlp.tokenizer.SimpleTokenizer;

public final class TextFeatures {
    /** The defaults of the preference's attributes */
    static final int MAX_DOCTERMS = 50;
    static final int MAX_FEATURES = 3000;

    private final int m_maxDocTerms;
    private final int m_maxFeatures;
    private final boolean m_tokens;
    private final boolean m_stems;
    private final boolean m_stopWords;
    /** Term text to { id, inverse document frequency } */
    final Map m_terms = new LinkedHashMap();

    TextFeatures(Map attributes, boolean stopWords) {
        m_maxDocTerms = number(attributes.get("MAX_DOCTERMS"), MAX_DOCTERMS);
        m_maxFeatures = number(attributes.get("MAX_FEATURES"), MAX_FEATURES);
        boolean tokens = !"FALSE".equalsIgnoreCase((String) attributes.get("TOKEN_ON"));
        m_stems = "TRUE".equalsIgnoreCase((String) attributes.get("STEM_ON"));
        // themes need a knowledge base the stand-in has not: without tokens or stems, tokens
        m_tokens = tokens || !m_stems;
        m_stopWords = stopWords;
    }

    private static int number(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        int n = (int) Double.parseDouble(value.toString().trim());
        return n > 0 ? n : defaultValue;
    }

    /** The terms of a document and how often each occurs, in order of first occurrence. */
    Map terms(String text) {
        Map counts = new LinkedHashMap();
        if (text == null) {
            return counts;
        }
        // the tokenizer takes one sentence: in a longer text it leaves each full stop on its word
        List tokens = new ArrayList();
        String[] sentences = SimpleSentenceSplitter.getInstance().split(text);
        for (int i = 0; i < sentences.length; i++) {
            tokens.addAll(Arrays.asList(new SimpleTokenizer(true).split(sentences[i])));
        }
        PorterStemmer stemmer = new PorterStemmer();
        for (int i = 0; i < tokens.size(); i++) {
            String token = ((String) tokens.get(i)).toLowerCase();
            if (!hasLetterOrDigit(token) || (m_stopWords && EnglishStopWords.DEFAULT.contains(token))) {
                continue;
            }
            if (m_tokens) {
                add(counts, token.toUpperCase());
            }
            if (m_stems) {
                String stem = stemmer.stem(token).toUpperCase();
                if (!m_tokens || !stem.equals(token.toUpperCase())) {
                    add(counts, stem);
                }
            }
        }
        return counts;
    }

    /** The terms of each of the documents ({ case id, text }), as terms() counts them. */
    List terms(List documents) {
        List terms = new ArrayList();
        for (int d = 0; d < documents.size(); d++) {
            terms.add(terms((String) ((Object[]) documents.get(d))[1]));
        }
        return terms;
    }

    private static boolean hasLetterOrDigit(String token) {
        for (int i = 0; i < token.length(); i++) {
            if (Character.isLetterOrDigit(token.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void add(Map counts, String term) {
        Integer n = (Integer) counts.get(term);
        counts.put(term, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    }

    /** Chooses the terms of the documents (each its terms() counts) and numbers them from first. */
    void learn(List terms, int first) {
        final Map documents = new HashMap();
        for (int d = 0; d < terms.size(); d++) {
            for (Iterator i = ((Map) terms.get(d)).keySet().iterator(); i.hasNext();) {
                add(documents, (String) i.next());
            }
        }
        List order = new ArrayList(documents.keySet());
        Collections.sort(order, (a, b) -> {
            int byCount = ((Integer) documents.get(b)).compareTo((Integer) documents.get(a));
            return byCount != 0 ? byCount : ((String) a).compareTo((String) b);
        });
        m_terms.clear();
        for (int i = 0; i < order.size() && i < m_maxFeatures; i++) {
            int holding = ((Integer) documents.get(order.get(i))).intValue();
            double idf = 1 + Math.log((1.0 + terms.size()) / (1.0 + holding));
            m_terms.put(order.get(i), new Object[] { Integer.valueOf(first + i), Double.valueOf(idf) });
        }
    }

    /** The weights of the known terms of a document (its terms() counts), term text to weight, heaviest first. */
    Map weigh(Map counts) {
        List kept = new ArrayList();
        for (Iterator i = counts.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object[] term = (Object[]) m_terms.get(e.getKey());
            if (term != null) {
                kept.add(new Object[] { e.getKey(), Double.valueOf(((Integer) e.getValue()).intValue()
                                                                   * ((Double) term[1]).doubleValue()) });
            }
        }
        Collections.sort(kept, (a, b) -> ((Double) ((Object[]) b)[1]).compareTo((Double) ((Object[]) a)[1]));
        double length = 0;
        for (int i = 0; i < kept.size() && i < m_maxDocTerms; i++) {
            double w = ((Double) ((Object[]) kept.get(i))[1]).doubleValue();
            length += w * w;
        }
        Map weights = new LinkedHashMap();
        for (int i = 0; i < kept.size() && i < m_maxDocTerms; i++) {
            Object[] t = (Object[]) kept.get(i);
            weights.put(t[0], Double.valueOf(((Double) t[1]).doubleValue() / Math.sqrt(length)));
        }
        return weights;
    }

    /** The id of a known term. */
    int id(String term) {
        return ((Integer) ((Object[]) m_terms.get(term))[0]).intValue();
    }

    /** (Re)creates the feature table <schema>.<table> (ID, TEXT, IDF) with the terms. */
    void write(Connection c, String schema, String table) throws SQLException {
        Sql.execute(c, "DROP TABLE IF EXISTS " + Sql.quote(schema, table));
        List rows = new ArrayList();
        for (Iterator i = m_terms.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object[] term = (Object[]) e.getValue();
            rows.add(new Object[] { term[0], e.getKey(), term[1] });
        }
        Sql.createTable(c, schema, table, "ID NUMBER, TEXT VARCHAR2(4000), IDF NUMBER", rows);
    }

    /** Takes the terms of the feature table <schema>.<table>. */
    void read(Connection c, String schema, String table) throws SQLException {
        List rows = Sql.query(c, "SELECT ID, TEXT, IDF FROM " + Sql.quote(schema, table) + " ORDER BY ID");
        m_terms.clear();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            m_terms.put(row[1], new Object[] { Integer.valueOf(((Number) row[0]).intValue()),
                                               Double.valueOf(((Number) row[2]).doubleValue()) });
        }
    }

    /** The largest term id, 0 for none. */
    int lastId() {
        int last = 0;
        for (Iterator i = m_terms.values().iterator(); i.hasNext();) {
            last = Math.max(last, ((Integer) ((Object[]) i.next())[0]).intValue());
        }
        return last;
    }

    /**
     * The documents of a table, each { case id, text }: the case id as the engine compares it,
     * the text of a CLOB or other text column.
     */
    static List documents(Connection c, String schema, String table, String caseId, String column)
        throws SQLException {
        Statement st = c.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT " + Sql.quote(caseId) + ", " + Sql.quote(column) + " FROM "
                                           + Sql.quote(schema, table));
            List documents = new ArrayList();
            while (rs.next()) {
                documents.add(new Object[] { Sql.target(rs.getObject(1)), rs.getString(2) });
            }
            return documents;
        } finally {
            st.close();
        }
    }

    /** The column of the table whose name is the one given, matched in any case when not exactly. */
    static String column(Connection c, String schema, String table, String name) throws SQLException {
        String[] n = Sql.name(name, null);
        List rows = Sql.query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                              + " AND UPPER(COLUMN_NAME) = UPPER(?) ORDER BY CASE WHEN COLUMN_NAME = ? THEN 0 ELSE 1 END",
                              schema, table, n[1], n[1]);
        if (rows.isEmpty()) {
            throw new SQLException("column " + name + " is not in " + schema + "." + table, "42S22", 904);
        }
        return (String) ((Object[]) rows.get(0))[0];
    }

    /** The JDBC type of a column: NUMERIC for a number, VARCHAR otherwise. */
    static int type(Connection c, String schema, String table, String column) throws SQLException {
        Statement st = c.createStatement();
        try {
            ResultSetMetaData md = st.executeQuery("SELECT " + Sql.quote(column) + " FROM " + Sql.quote(schema, table)
                                                   + " WHERE 1 = 0").getMetaData();
            return BuildData.isNumeric(md.getColumnType(1)) ? Types.NUMERIC : Types.VARCHAR;
        } finally {
            st.close();
        }
    }

    /**
     * FEATURE_PREP(index, case_id, table, id_column, case_column, feature_table, preference): the
     * terms of the indexed column's documents by the preference's settings, kept in the new
     * feature table; a row SEQUENCE_ID (the case id), ATTRIBUTE_ID (the term's id), VALUE (its
     * weight) per term of each document.
     */
    public static ResultSet featurePrep(Connection c, String index, String caseId, String table, String idColumn,
                                        String caseColumn, String featureTable, String preference)
        throws SQLException {
        return prepare(c, index, caseId, featureTable, preference, true);
    }

    /** FEATURE_PREP(index, case_id, feature_table): the same with the terms of an existing feature table. */
    public static ResultSet featurePrep(Connection c, String index, String caseId, String featureTable)
        throws SQLException {
        return prepare(c, index, caseId, featureTable, null, false);
    }

    private static ResultSet prepare(Connection c, String index, String caseId, String featureTable,
                                     String preference, boolean learn) throws SQLException {
        ContextIndex source = ContextIndex.find(c, index);
        String[] s = source.m_source;
        String caseColumn = column(c, s[0], s[1], caseId);
        Object[] columns = { "SEQUENCE_ID", Integer.valueOf(type(c, s[0], s[1], caseColumn)),
                             "ATTRIBUTE_ID", Integer.valueOf(Types.NUMERIC), "VALUE", Integer.valueOf(Types.DOUBLE) };
        if (Sql.columnsOnly(c)) {
            return Sql.result(c, columns, null);
        }
        String stoplist = source.stoplist();
        TextFeatures features = new TextFeatures(TextPreferences.attributes(c, learn ? preference : null),
                                                 stoplist == null || !stoplist.toUpperCase().endsWith("EMPTY_STOPLIST"));
        List documents = documents(c, s[0], s[1], caseColumn, s[2]);
        List terms = features.terms(documents);
        String[] fe = Sql.name(featureTable, Sql.owner(c));
        if (learn) {
            features.learn(terms, 1);
            features.write(c, fe[0], fe[1]);
        } else {
            features.read(c, fe[0], fe[1]);
        }
        List rows = new ArrayList();
        for (int d = 0; d < documents.size(); d++) {
            Object[] document = (Object[]) documents.get(d);
            Map weights = features.weigh((Map) terms.get(d));
            for (Iterator i = weights.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                rows.add(new Object[] { document[0], Sql.number(features.id((String) e.getKey())), e.getValue() });
            }
        }
        return Sql.result(c, columns, rows);
    }

    /** FEATURE_EXPLAIN(feature_table): a row ID, TEXT per term of the feature table. */
    public static ResultSet featureExplain(Connection c, String featureTable) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            String[] fe = Sql.name(featureTable, Sql.owner(c));
            rows = Sql.query(c, "SELECT ID, TEXT FROM " + Sql.quote(fe[0], fe[1]) + " ORDER BY ID");
        }
        return Sql.result(c, new Object[] { "ID", Integer.valueOf(Types.NUMERIC), "TEXT", Integer.valueOf(Types.VARCHAR) },
                          rows);
    }
}
