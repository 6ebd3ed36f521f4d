package oracle.dmt.dm4j;

import oracle.bali.ewt.text.NumberTextField;

/**
 * {@link NumberTextField} that keeps the number of decimal digits
 * even while decimal input is turned off.
 */

public class DM4JNumberTextField extends NumberTextField
{
    /**
     * Keeps the digit count so turning decimals back on uses the same precision.
     */
    public void setDecimal(boolean decimal,
                           int power)
    {
        super.setDecimal(decimal, power);
        
        _decimalDigits = power;
    }

    /**
     * -1 is passed as the power when decimals are turned off.
     */
    public void setDecimal(boolean decimal)
    {
        super.setDecimal(decimal, decimal ? _decimalDigits : - 1);
    }
    
    /**
     * -1 until a power has been set.
     */
    private int _decimalDigits = -1;
}
