/*
 * Empty package-private class with no fields, methods or behavior of its own.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

class SupplementalsPanel$1
{
}
