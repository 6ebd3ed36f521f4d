// Stands in for the Java Data Mining API (JSR-73): the enumeration KernelFunction.
package javax.datamining.algorithm.svm;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class KernelFunction extends Enum {
    public static final KernelFunction kGaussian = new KernelFunction("kGaussian");
    public static final KernelFunction kLinear = new KernelFunction("kLinear");
    public static final KernelFunction systemDetermined = new KernelFunction("systemDetermined");

    private static final KernelFunction[] s_values = {kGaussian, kLinear, systemDetermined};

    protected KernelFunction(String name) {
        super(name);
    }

    public static KernelFunction[] values() {
        return s_values.clone();
    }

    public static KernelFunction valueOf(String name) throws JDMException {
        return (KernelFunction)find(s_values, name);
    }
}
