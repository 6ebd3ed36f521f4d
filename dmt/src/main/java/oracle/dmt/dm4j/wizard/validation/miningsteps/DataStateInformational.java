package oracle.dmt.dm4j.wizard.validation.miningsteps;

/**
 * Informations for the data step: they neither stop the wizard nor ask the user to go on. The
 * name of a constant is the key of its message.
 */
public class DataStateInformational {
    private final String name;

    /**
     * The constructor is private, so SYNCHRONIZE_NO_CHANGES is the only instance. Unlike the error
     * types, this class is not a StateErrorType.
     */
    private DataStateInformational(String name){
        this.name = name;
    }

    public static final DataStateInformational SYNCHRONIZE_NO_CHANGES = new DataStateInformational("SYNCHRONIZE_NO_CHANGES");

    @Override
    public String toString() {
      return name;
    }
}
