/*
 * Formats numbers for display and for SQL text. Display formatting goes either through one shared
 * static formatter, with grouping and at most two fraction digits, or through a fresh locale
 * formatter that getInstance builds for each call. The SQLFormat and AdjustFormat methods switch a
 * formatter to '.' as the decimal separator with no grouping, format the number, and then restore
 * those two settings. They are synchronized on the class because they change formatters that other
 * callers may hold, the shared one included.
 */
package oracle.dmt.dm4j;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class DM4JNumericFormat
{
   
    /**
     * Fraction-digit counts named by kind of value; a MIN/MAX pair fits the maximum and minimum
     * arguments of the three-argument getInstance.
     */
    public static final int SUPPORT_MAX_FRACTION = 10;  
    public static final int CONFIDENCE_MIN_FRACTION = 4;          
    public static final int CONFIDENCE_MAX_FRACTION = 10;         
    public static final int SUPPORT_MIN_FRACTION = 4;             
    public static final int COEFICIENT_MIN_FRACTION = 8;         
    public static final int COEFICIENT_MAX_FRACTION = 8;          
    public static final int BIAS_MIN_FRACTION = 8;                 
    public static final int BIAS_MAX_FRACTION = 8;              
    public static final int RANK_MIN_FRACTION = 10;                 
    public static final int RANK_MAX_FRACTION = 10;               
    public static final int HIGH_RES_MIN_FRACTION = 10;                 
    public static final int HIGH_RES_MAX_FRACTION = 10;              
    public static final int MED_RES_MIN_FRACTION = 8;                 
    public static final int MED_RES_MAX_FRACTION = 8;              
    public static final int LOW_RES_MIN_FRACTION = 4;                 
    public static final int LOW_RES_MAX_FRACTION = 4;
    public static final int VLOW_RES_MIN_FRACTION = 2;                 
    public static final int VLOW_RES_MAX_FRACTION = 2;              
    public static final int COEFFICIENT_MAX_FRACTION = 10;               
    public static final int COEFFICIENT_MIN_FRACTION = 10;
    public static final int PROBABILITY_MAX_FRACTION = 10;
    public static final int PROBABILITY_MIN_FRACTION = 10;                 
    
    /**
     * Returns the shared formatter itself, so any change a caller makes to it affects every later
     * use of format(double), format(int) and SQLFormat(double).
     */
    public static NumberFormat getInstance()
    {
        return _defaultFormatter;
    }
    
    public static NumberFormat getInstance(boolean isThousandsSeperated, int maximumDigitsAfterDecimal)
    {
        NumberFormat retVal;
        
        // Builds a new instance for the default locale on each call, so changing it does not touch
        // the shared formatter.
        retVal = DecimalFormat.getNumberInstance();
        retVal.setGroupingUsed(isThousandsSeperated);
        retVal.setMaximumFractionDigits(maximumDigitsAfterDecimal);
        retVal.setMinimumFractionDigits(0);
        
        return retVal;
    }
    
    /**
     * Leaves the maximum fraction digits at the default of the locale's number instance, which for
     * the JDK is three.
     */
    public static NumberFormat getInstance(boolean isThousandsSeperated)
    {
        NumberFormat retVal;
        
        retVal = DecimalFormat.getNumberInstance();
        retVal.setGroupingUsed(isThousandsSeperated);
        retVal.setMinimumFractionDigits(0);
        
        return retVal;
    }    
    
    public static NumberFormat getInstance(boolean isThousandsSeperated, int maximumDigitsAfterDecimal, int minimumDigitsAfterDecimal)
    {
        NumberFormat retVal;
        
        // The minimum is applied after the maximum, and NumberFormat raises the maximum when a new
        // minimum exceeds it, so a maximum of 2 with a minimum of 4 formats 1.5 as "1.5000".
        retVal = DM4JNumericFormat.getInstance(isThousandsSeperated, maximumDigitsAfterDecimal);
        retVal.setMinimumFractionDigits(minimumDigitsAfterDecimal);
        
        return retVal;
    }    
    
    public static String format(double numToFormat)
    {
        return _defaultFormatter.format(numToFormat);
    }
    
    public static String format(double numToFormat, DecimalFormat decimalFormat)
    {
        return decimalFormat.format(numToFormat);
    }

    
    /**
     * Unboxes the value, so a null argument throws NullPointerException.
     */
    public static String format(Double numToFormat)
    {
        return format(numToFormat.doubleValue());
    }

    /**
     * Uses the shared formatter, so grouping applies: 1234567 gives "1,234,567" in an English
     * locale.
     */
    public static String format(int numToFormat)
    {
        return _defaultFormatter.format(numToFormat);
    }
    
    public static String format(double numToFormat, boolean isUsingThousandsSeparator, int maximumDigitsAfterDecimal)
    {
        NumberFormat formatter = getInstance(isUsingThousandsSeparator, maximumDigitsAfterDecimal);
        
        return formatter.format(numToFormat);
    }

        public static String format(double numToFormat, boolean isUsingThousandsSeparator, 
                                    int maximumDigitsAfterDecimal, int minDigitSize)
    {
        NumberFormat formatter = getInstance(isUsingThousandsSeparator, maximumDigitsAfterDecimal, minDigitSize);
        
        return formatter.format(numToFormat);
    } 
    
    public static String format(int numToFormat, boolean isUsingThousandsSeparator, int maximumDigitsAfterDecimal)
    {
        NumberFormat formatter = getInstance(isUsingThousandsSeparator, maximumDigitsAfterDecimal);
        
        return formatter.format(numToFormat);
    }

        public static String format(int numToFormat, boolean isUsingThousandsSeparator, 
                                    int maximumDigitsAfterDecimal, int minDigitSize)
    {
        NumberFormat formatter = getInstance(isUsingThousandsSeparator, maximumDigitsAfterDecimal, minDigitSize);
        
        return formatter.format(numToFormat);
    }

    
    /**
     * Formats a number for SQL statements: synchronized, always uses '.' as the
     * decimal separator and no grouping.
     *
     * @param numToFormat - Number to put into a string for the DB (will be formatted appropriately by this method)
     * 
     * @return String to be inserted directly into a DB (number in the format of {digits}.{digits})
     */
    public static String SQLFormat(Double numToFormat)
    {
        return SQLFormat(numToFormat.doubleValue());
    }
    
    /**
     * Example in an English locale: 1234.5678 formats as "1,234.57" through format but as
     * "1234.5678" here, since grouping is off and the fraction limit is lifted.
     */
    public static synchronized String SQLFormat(double numToFormat)
    {
        DecimalFormat numFormatter = (DecimalFormat)_defaultFormatter;
        // getDecimalFormatSymbols returns a copy, which is why every change is written back with
        // setDecimalFormatSymbols, both here and when restoring.
        DecimalFormatSymbols dfs = numFormatter.getDecimalFormatSymbols();
        char origDecimalSymbol = dfs.getDecimalSeparator();
        String ret;
        
        dfs.setDecimalSeparator('.');
        numFormatter.setDecimalFormatSymbols(dfs);
        
        boolean oldGroupingUsed = numFormatter.isGroupingUsed();
        numFormatter.setGroupingUsed(false);
        
        int oldMaxFractionDigits = numFormatter.getMaximumFractionDigits();
        // Lifts the two-digit limit so that no fraction digits are rounded away in the SQL text.
        numFormatter.setMaximumFractionDigits(Integer.MAX_VALUE);
        
        ret = numFormatter.format(numToFormat);
        
        // Grouping, fraction digits and separator are restored, so other users of the shared
        // formatter are not affected.
        numFormatter.setMaximumFractionDigits(oldMaxFractionDigits);
        numFormatter.setGroupingUsed(oldGroupingUsed); 
        dfs.setDecimalSeparator(origDecimalSymbol);
        numFormatter.setDecimalFormatSymbols(dfs);
        
        return ret;
    }
    
    
    /**
     * Widens numFormatter until two different numbers format differently. For example, at a
     * two-digit maximum both 1.001 and 1.002 give "1", so the minimum goes to 3 and they become
     * "1.001" and "1.002". Separator and grouping are restored afterwards, but the raised
     * fraction-digit counts stay on the formatter, and those counts are what this method produces.
     */
    public static synchronized void AdjustFormat(double number1, double number2, DecimalFormat numFormatter)
    {
        DecimalFormatSymbols dfs = numFormatter.getDecimalFormatSymbols();
        char origDecimalSymbol = dfs.getDecimalSeparator();

        int maxFractionDigits = numFormatter.getMaximumFractionDigits();
        
        dfs.setDecimalSeparator('.');
        numFormatter.setDecimalFormatSymbols(dfs);
        
        boolean oldGroupingUsed = numFormatter.isGroupingUsed();
        numFormatter.setGroupingUsed(false);

        String ret1 = null;
        String ret2 = null;
        
        boolean error =true;
        // add fraction digits until the two numbers format differently, up to 20 digits
        do
        {
            ret1 = numFormatter.format(number1);
            ret2 = numFormatter.format(number2);
            
            error = false;
            // Equal numbers stop after one pass because identical text is expected for them. The
            // counter starts at the formatter's maximum, so a maximum already at 20 or more allows
            // at most one widening step.
            if (number1!=number2 && 0==ret1.compareTo(ret2))
            {
                error = true;
                maxFractionDigits++;
                numFormatter.setMinimumFractionDigits(maxFractionDigits);
            }
            
        }
        while (maxFractionDigits < 20 && error);

        
        numFormatter.setGroupingUsed(oldGroupingUsed); 
        dfs.setDecimalSeparator(origDecimalSymbol);
        numFormatter.setDecimalFormatSymbols(dfs); 
    }
    
    /**
     * Runs the same widening loop as AdjustFormat but without the 20-digit cap. It returns the two
     * strings made while '.' and no grouping were in force, and the formatter keeps the widened
     * minimum fraction digits.
     */
    public static synchronized String[] SQLFormat(double number1, double number2, DecimalFormat numFormatter)
    {
        DecimalFormatSymbols dfs = numFormatter.getDecimalFormatSymbols();
        char origDecimalSymbol = dfs.getDecimalSeparator();

        int maxFractionDigits = numFormatter.getMaximumFractionDigits();
        
        dfs.setDecimalSeparator('.');
        numFormatter.setDecimalFormatSymbols(dfs);
        
        boolean oldGroupingUsed = numFormatter.isGroupingUsed();
        numFormatter.setGroupingUsed(false);

        String ret1 = null;
        String ret2 = null;
        
        boolean error =true;
        do
        {
            ret1 = numFormatter.format(number1);
            ret2 = numFormatter.format(number2);
            
            error = false;
            if (number1!=number2 && 0==ret1.compareTo(ret2))
            {
                error = true;
                maxFractionDigits++;
                numFormatter.setMinimumFractionDigits(maxFractionDigits);
            }
            
        }
        while (error);
        
        numFormatter.setGroupingUsed(oldGroupingUsed); 
        dfs.setDecimalSeparator(origDecimalSymbol);
        numFormatter.setDecimalFormatSymbols(dfs); 
        
        String[] rets = new String[2];
        rets[0] = ret1;
        rets[1] = ret2;

        return rets;
    }    
   
    /**
     * Unlike SQLFormat(double), keeps numFormatter's own fraction-digit settings, so its maximum
     * still rounds the result.
     */
    public static synchronized String SQLFormat(double numToFormat, DecimalFormat numFormatter)
    {
        DecimalFormatSymbols dfs = numFormatter.getDecimalFormatSymbols();
        char origDecimalSymbol = dfs.getDecimalSeparator();
        String ret;
        
        dfs.setDecimalSeparator('.');
        numFormatter.setDecimalFormatSymbols(dfs);
        
        boolean oldGroupingUsed = numFormatter.isGroupingUsed();
        numFormatter.setGroupingUsed(false);
        
        ret = numFormatter.format(numToFormat);
        
        numFormatter.setGroupingUsed(oldGroupingUsed); 
        dfs.setDecimalSeparator(origDecimalSymbol);
        numFormatter.setDecimalFormatSymbols(dfs);
        
        return ret;
    }
    
    // defaultFormatter - shared formatter with grouping and up to two fraction digits
    private static final NumberFormat _defaultFormatter;
    /**
     * Built once at class load from the default locale; SQLFormat(double) restores each setting it
     * changes on it.
     */
    static
    {
        _defaultFormatter = DecimalFormat.getNumberInstance();
        _defaultFormatter.setGroupingUsed(true);
        _defaultFormatter.setMaximumFractionDigits(2);
        _defaultFormatter.setMinimumFractionDigits(0);
    }
}
