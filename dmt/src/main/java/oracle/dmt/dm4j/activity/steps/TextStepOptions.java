/*
 * Options for text steps that hold no settings: init and validate do nothing and add no
 * violations.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

public class TextStepOptions extends AbstractStepOptions { 
  public TextStepOptions() {
  }
  
  public void init(ActivityType at) {
  }
  
  public void validate(Vector violations) throws Exception {  
  }
}
