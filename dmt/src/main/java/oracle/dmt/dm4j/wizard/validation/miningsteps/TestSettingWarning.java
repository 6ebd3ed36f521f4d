/*
 * Warning type for the Test Settings step. Its private constructor leaves instance creation to
 * this class alone, and toString returns the stored name.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateWarningType;

/**
 * Warning for Test Settings Step
 */
public class TestSettingWarning extends StateWarningType {
    private final String name;
    
    private TestSettingWarning(String name){
        this.name = name;
    }
    
    @Override
    public String toString() {
      return name;
    }
}
