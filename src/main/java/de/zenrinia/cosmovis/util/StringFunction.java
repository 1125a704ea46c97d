package de.zenrinia.cosmovis.util;

import java.text.ParseException;

/** Function3to1 subclass that evaluates a string function.
 */
public class StringFunction extends Function3to1
{
    /**
     * The expression is parsed once. Each call to function rewrites this evaluator's variables, so
     * all calls on one instance share that state.
     */
    Evaluator m_evaluator;
    
    /**Creates a string-defined function.
     * 
     * @param string The arithmetic definition in infix notation. x, y, and z can be used as variables.
     * @throws java.text.ParseException If the string is not well-formed.
     * @see Evaluator
     */
    public StringFunction(String string) throws ParseException
    {
        this.m_evaluator = new Evaluator(string);
    }
    
    /**Evaluates the function with the given values for x, y and z.
     * 
     * @return The function value.
     */
    @Override
    public float function(float x, float y, float z) throws ParseException
    {
    	// Clearing first ensures that no variable value from a previous call survives.
    	m_evaluator.clearVariables();
    	m_evaluator.insertVariable('x', x);
    	m_evaluator.insertVariable('y', y);
    	m_evaluator.insertVariable('z', z);
    	return m_evaluator.getValue();
    }
    
}
