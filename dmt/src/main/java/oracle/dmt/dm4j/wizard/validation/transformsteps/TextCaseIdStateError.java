/*
 * Provides two error codes for the text case-id sequence attribute, one for an empty attribute and
 * one for an invalid data type. Each is a singleton from a private constructor, with toString
 * returning its name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class TextCaseIdStateError extends StateErrorType {
    private final String name;

    public static final TextCaseIdStateError SEQUENCE_ATTR_EMPTY =  new TextCaseIdStateError("SEQUENCE_ATTR_EMPTY");       
    public static final TextCaseIdStateError SEQUENCE_ATTR_INVALID_DATA_TYPE =  new TextCaseIdStateError("SEQUENCE_ATTR_INVALID_DATA_TYPE");

    private TextCaseIdStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
