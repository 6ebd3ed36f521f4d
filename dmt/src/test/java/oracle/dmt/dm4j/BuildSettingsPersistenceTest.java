/*
 * Saves Naive Bayes classification settings under a name through the mining API connection, then
 * checks that they are listed and read back with the same target and thresholds. It also checks
 * that a second save under a taken name needs the replace flag, that even with it a plain table is
 * never overwritten, and that retrieving a name never saved throws JDMException. Each test
 * reconnects before it runs and closes the connection after it.
 */
package oracle.dmt.dm4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettingsFactory;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;

import oracle.dmt.jdm.resource.OraConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Build settings saved, listed and retrieved through the mining API connection that
 * DM4JConnectionManager opens on the database stand-in (listing is the implementation's own,
 * OraConnection.getObjectNames).
 */
public class BuildSettingsPersistenceTest
{
  private Connection m_conn;

  @Before
  public void connect() throws Exception
  {
    // Both tests connect as the same user, so a name saved by one stays visible to the other; this
    // is why the first save of each name passes replace true.
    StandInDatabase.connect("JDM_USER");
    m_conn = DM4JConnectionManager.getConnection();
  }

  @After
  public void close() throws Exception
  {
    m_conn.close();
  }

  /**
   * The thresholds 0.25 and 0.125 are exact binary fractions, so the values read back are compared
   * with a zero delta.
   */
  private ClassificationSettings naiveBayesSettings(String target) throws JDMException
  {
    ClassificationSettings settings = ((ClassificationSettingsFactory)m_conn.getFactory(
      "javax.datamining.supervised.classification.ClassificationSettings")).create();
    NaiveBayesSettings nb = ((NaiveBayesSettingsFactory)m_conn.getFactory(
      "javax.datamining.algorithm.naivebayes.NaiveBayesSettings")).create();
    nb.setPairwiseThreshold(0.25f);
    nb.setSingletonThreshold(0.125f);
    settings.setAlgorithmSettings(nb);
    settings.setTargetAttributeName(target);
    return settings;
  }

  @Test
  public void savedSettingsAreListedAndRetrievedAsSaved() throws Exception
  {
    ClassificationSettings settings = naiveBayesSettings("AFFINITY_CARD");
    m_conn.saveObject("NB_SETTINGS", settings, true);

    // Listing by object type is not part of the javax.datamining Connection interface, hence the
    // cast to the implementation class.
    assertTrue(((OraConnection)m_conn).getObjectNames(NamedObject.buildSettings).contains("NB_SETTINGS"));
    ClassificationSettings back =
      (ClassificationSettings)m_conn.retrieveObject("NB_SETTINGS", NamedObject.buildSettings);
    assertEquals("AFFINITY_CARD", back.getTargetAttributeName());
    NaiveBayesSettings nb = (NaiveBayesSettings)back.getAlgorithmSettings();
    assertEquals(0.25f, nb.getPairwiseThreshold(), 0f);
    assertEquals(0.125f, nb.getSingletonThreshold(), 0f);
  }

  @Test
  public void existingNamesAreReplacedOnlyWhenAskedAndNeverOverOtherTables() throws Exception
  {
    m_conn.saveObject("KEEP", naiveBayesSettings("FIRST"), true);
    try
    {
      // The same name with replace false must throw JDMException; fail is only reached if the save
      // returns normally.
      m_conn.saveObject("KEEP", naiveBayesSettings("SECOND"), false);
      fail("saved over existing settings without replace");
    }
    catch (JDMException expected)
    {
    }
    m_conn.saveObject("KEEP", naiveBayesSettings("THIRD"), true);
    assertEquals("THIRD", ((ClassificationSettings)m_conn.retrieveObject(
      "KEEP", NamedObject.buildSettings)).getTargetAttributeName());

    // PLAIN is an ordinary table that holds no settings, so the save below must be refused even
    // with replace true, and PLAIN must then not be listed among the build settings.
    StandInDatabase.execute("CREATE TABLE PLAIN (ID NUMBER)");
    try
    {
      m_conn.saveObject("PLAIN", naiveBayesSettings("X"), true);
      fail("replaced a table that holds no settings");
    }
    catch (JDMException expected)
    {
    }
    assertTrue(!((OraConnection)m_conn).getObjectNames(NamedObject.buildSettings).contains("PLAIN"));
    try
    {
      m_conn.retrieveObject("MISSING", NamedObject.buildSettings);
      fail("retrieved settings never saved");
    }
    catch (JDMException expected)
    {
    }
  }
}
