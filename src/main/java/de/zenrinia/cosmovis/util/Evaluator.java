/*
 * Evaluates a text arithmetic formula with + − * / ^, sin, cos, tan, sqrt, abs, parentheses, pi
 * and euler. The constructor normalizes the text, marks binary signs, ranks every operator by
 * precedence and parenthesis depth, sorts them into evaluation order, and stores the expression
 * with parentheses removed. insertVariable substitutes one-letter variables into a working copy,
 * and getValue rewrites that copy operator by operator until one number is left. Both change the
 * working copy, so clearVariables must run before substituting new values.
 */
package de.zenrinia.cosmovis.util;

import java.text.ParseException;
import java.util.ArrayList;

public class Evaluator {
    /**
     * Separates precedence levels: add 0, multiply 100, power 200, function 300.
     */
    private final int iPriorityOffsetNatural = 100;
    /**
     * Each open parenthesis adds 1000, so anything inside a parenthesis outranks everything
     * outside it.
     */
    private final int iPriorityOffsetBrace = 1000;
    /**
     * Marked expression without parentheses; clearVariables copies it into m_expressionWork.
     */
    private final StringBuffer m_expression;
    private StringBuffer m_expressionWork;
    /**
     * Parallel to m_positions, in evaluation order; each position indexes the parenthesis-free
     * expression.
     */
    private ArrayList<Character> m_operators;
    private ArrayList<Integer> m_positions;
    private ArrayList<Integer> m_positionsWork;

    /**
     * Spaces are removed, function names become one-letter operators (sin s, cos c, tan t, sqrt r,
     * abs a), pi becomes 3.14159 and euler becomes 2.71828^, so euler2 reads as 2.71828^2.
     */
    public Evaluator(String expression) {
        this.m_operators = new ArrayList<>();
        this.m_positions = new ArrayList<>();
        //Raw expression
        String strExpression = new String(expression.toLowerCase()).replaceAll("\\s+", "").replaceAll("sin", "s").replaceAll("cos", "c").replaceAll("tan", "t").replaceAll("sqrt", "r").replaceAll("abs", "a").replaceAll("pi","3.14159").replaceAll("euler","2.71828^");
        //Write within StringBuffer
        StringBuffer bufExpression = new StringBuffer(strExpression);
        //Mark binary plus and minus operators
        for (int i = 0; i < bufExpression.length(); i++) {
            // A sign at the start, after '(' or inside an exponent such as 1.0e-5, and a minus
            // directly after another operator, stays part of its number. Every other + or - becomes the binary operator 'p' or 'm', so 2-3
            // becomes 2m3 while (-3) keeps its '-'.
            if (bufExpression.charAt(i) == '-' && i != 0 && bufExpression.charAt(i - 1) != '(' && bufExpression.charAt(i - 1) != 'e' && "*/^mp".indexOf(bufExpression.charAt(i - 1)) < 0) {
                bufExpression.setCharAt(i, 'm');
            } else if (bufExpression.charAt(i) == '+' && i != 0 && bufExpression.charAt(i - 1) != '(' && bufExpression.charAt(i - 1) != 'e') {
                bufExpression.setCharAt(i, 'p');
            }
        }
        //Init working arrays
        ArrayList<Character> operatorsWork = new ArrayList<>();
        // Positions and priorities kept parallel to operatorsWork until sorting.
        ArrayList<Integer> positionsWork = new ArrayList<>();
        ArrayList<Integer> prioritiesWork = new ArrayList<>();
        //Init priority and braces
        int iCurrentPriority = 0;
        // Counts both '(' and ')' seen so far, so i − iBraces is the operator's index once all
        // parentheses are removed; in (2m3)*4 the * at 5 becomes 3.
        int iBraces = 0;
        //Find all operators
        for (int i = 0; i < bufExpression.length(); i++) {
            if (bufExpression.charAt(i) == 'p' || bufExpression.charAt(i) == 'm') { //Add-operator
                operatorsWork.add(bufExpression.charAt(i));
                positionsWork.add(i - iBraces);
                // The post-decrement lowers each later operator's priority, so equal-level
                // operators run left to right: 8m2m1 gives 6 then 5.
                prioritiesWork.add(iCurrentPriority--);
            }
            else if (bufExpression.charAt(i) == '*' || bufExpression.charAt(i) == '/') { //Multi-operator
                operatorsWork.add(bufExpression.charAt(i));
                positionsWork.add(i - iBraces);
                prioritiesWork.add(iCurrentPriority-- + iPriorityOffsetNatural);
            }
            else if (bufExpression.charAt(i) == '^') { //Exponent-operator
                operatorsWork.add(bufExpression.charAt(i));
                positionsWork.add(i - iBraces);
                // Power is left-associative for the same reason: 2^3^2 gives 8^2 = 64.
                prioritiesWork.add(iCurrentPriority-- + iPriorityOffsetNatural * 2);
            }
            else if (bufExpression.charAt(i) == 's' || bufExpression.charAt(i) == 'c' || bufExpression.charAt(i) == 't' || bufExpression.charAt(i) == 'r' || bufExpression.charAt(i) == 'a') { //Function-operator
                operatorsWork.add(bufExpression.charAt(i));
                positionsWork.add(i - iBraces);
                // A variable letter among p, m, s, c, t, r or a would already be recorded here as
                // an operator.
                prioritiesWork.add(iCurrentPriority-- + iPriorityOffsetNatural * 3);
            }
            else if (bufExpression.charAt(i) == '(') { //Braces
                iBraces++;
                iCurrentPriority += iPriorityOffsetBrace;
            }
            else if (bufExpression.charAt(i) == ')') { //Braces
                iBraces++;
                iCurrentPriority -= iPriorityOffsetBrace;
            }
        }
        //Order operators following their priority
        while (prioritiesWork.size() > 0) {
            // Selection by highest priority; strict > keeps the earlier operator on a tie.
            int iCurrentMaxPriority = Integer.MIN_VALUE;
            int iCurrentMaxIndex = 0;

            for (int i = 0; i < prioritiesWork.size(); i++) {
                if (prioritiesWork.get(i) > iCurrentMaxPriority) {
                    iCurrentMaxPriority = prioritiesWork.get(i);
                    iCurrentMaxIndex = i;
                }
            }

            m_operators.add(operatorsWork.get(iCurrentMaxIndex));
            m_positions.add(positionsWork.get(iCurrentMaxIndex));
            prioritiesWork.remove(iCurrentMaxIndex);
            operatorsWork.remove(iCurrentMaxIndex);
            positionsWork.remove(iCurrentMaxIndex);
        }
        //Save expression
        this.m_expression = new StringBuffer(bufExpression.toString().replaceAll("\\(", "").replaceAll("\\)", ""));
        //Clear working variables
        clearVariables();
    }

    /**
     * Restores the working copies; the constructor calls it once, and each new substitution needs
     * it again because getValue rewrites them.
     */
    public void clearVariables() {
        m_expressionWork = new StringBuffer(m_expression);
        m_positionsWork = new ArrayList<>(m_positions);
    }

    /**
     * Each occurrence of the letter becomes the value's text and later operator positions shift by
     * its length minus one: xp1 with x = 2.5 becomes 2.5p1, moving p from 1 to 3.
     */
    public Evaluator insertVariable(char cVariable, float flValue) {
        for (int i = 0; i < m_expressionWork.length(); i++) {
            if (m_expressionWork.charAt(i) == cVariable) {
                String strValue = String.valueOf(flValue);
                // Lowercasing turns a float's exponent E into e, which the operand scanners
                // accept.
                m_expressionWork.replace(i, i + 1, strValue.toLowerCase());
                for (int j = 0; j < m_positionsWork.size(); j++) {
                    if (m_positionsWork.get(j) > i) {
                        m_positionsWork.set(j, m_positionsWork.get(j) + strValue.length() - 1);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Each step replaces an operator and its operands with the result text. Tracing 2m3*4: * at 3
     * reads 3 and 4 giving 2m12.0, then m at 1 reads 2 and 12.0 giving -10.0, which is returned.
     */
    public float getValue() throws ParseException {
        float flLeft = 0;
        float flRight = 0;
        float flResult = 0;

        for (int i = 0; i < m_operators.size(); i++) {
            //Current operator position
            int iCurrentPosition = m_positionsWork.get(i);
            //Current operator
            char cCurrentOperator = m_operators.get(i);
            //Left operand
            int j;
            if (cCurrentOperator == 'p' || cCurrentOperator == 'm' || cCurrentOperator == '*' || cCurrentOperator == '/' || cCurrentOperator == '^') {
                // Digits, '.', '-' and 'e' count as part of a number, so negative intermediate
                // results and forms like 1.0e-5 read as one operand.
                for (j = iCurrentPosition - 1; j >= 0; j--) {
                    if ((m_expressionWork.charAt(j) < '0' || m_expressionWork.charAt(j) > '9') && m_expressionWork.charAt(j) != '.' && m_expressionWork.charAt(j) != '-' && m_expressionWork.charAt(j) != 'e') {
                        break;
                    }
                }
                try {
                    // An empty or malformed operand, such as an operator at the start, fails here
                    // and becomes a ParseException.
                    flLeft = Float.parseFloat(m_expressionWork.substring(j + 1, iCurrentPosition));
                } catch (NumberFormatException e) {
                    throw new ParseException("Syntax error near " + cCurrentOperator, 0);
                }
            } else if (cCurrentOperator == 's' || cCurrentOperator == 'c' || cCurrentOperator == 't' || cCurrentOperator == 'r' || cCurrentOperator == 'a') {
                // Functions have no left operand; j = position − 1 makes the replacement start at
                // the function letter.
                j = iCurrentPosition - 1;
            } else {
                throw new ParseException("Unexpected character: " + cCurrentOperator, 0);
            }
            //Right operand
            int k;
            for (k = iCurrentPosition + 1; k < m_expressionWork.length(); k++) {
                if((m_expressionWork.charAt(k) < '0' || m_expressionWork.charAt(k) > '9') && m_expressionWork.charAt(k) != '.' && m_expressionWork.charAt(k) != '-' && m_expressionWork.charAt(k) != 'e'){ //This check is to avoid wrong e interpretation
                    break;
                }
            }
            try {
                // For functions this is the argument, already reduced to a number because
                // operators inside parentheses rank higher.
                flRight = Float.parseFloat(m_expressionWork.substring(iCurrentPosition + 1, k));
            } catch (NumberFormatException e) {
                throw new ParseException("Syntax error near " + cCurrentOperator, 0);
            }
            //Process current operator
            switch (cCurrentOperator) {
                case 'p':
                    flResult = flLeft + flRight;
                    break;
                case 'm':

                    flResult = flLeft - flRight;
                    break;
                case '*':
                    flResult = flLeft * flRight;
                    break;
                case '/':
                    // A zero divisor gives infinity, whose lowercased text "infinity"
                    // Float.parseFloat does not read, so a later operand read or the final parse
                    // throws ParseException.
                    flResult = flLeft / flRight;
                    break;
                case '^':
                    flResult = (float) Math.pow(flLeft, flRight);
                    break;
                case 's':
                    flResult = (float) Math.sin(flRight);
                    break;
                case 'c':
                    flResult = (float) Math.cos(flRight);
                    break;
                case 't':
                    flResult = (float) Math.tan(flRight);
                    break;
                case 'r':
                    flResult = (float) Math.sqrt(flRight);
                    break;
                case 'a':
                    flResult = Math.abs(flRight);
                    break;
            }
            // Catches undefined steps such as sqrt of a negative number or 0/0.
            if(Float.isNaN(flResult)){
                throw new ParseException("Undefined near " + cCurrentOperator, 0);
            }
            //Update position and resulting expression
            String strResult = String.valueOf(flResult).toLowerCase();
            if (j >= 0 && m_expressionWork.charAt(j) == '(') {
                j--;
            }
            if (k < m_expressionWork.length() && m_expressionWork.charAt(k) == ')') {
                k++;
            }
            // The range [j+1, k) holds exactly the operator and its operands.
            m_expressionWork.replace(j + 1, k, strResult);
            //Update operators position
            for (int n = 0; n < m_positionsWork.size(); n++) {
                if (m_positionsWork.get(n) > iCurrentPosition) {
                    // Operators to the right shift by the new text length minus the replaced
                    // length.
                    m_positionsWork.set(n, m_positionsWork.get(n) + strResult.length() - (k - (j + 1)));
                }
            }
        }
        //Return the resulting float
        try{
            // Anything left besides one number, such as an unknown letter, fails here.
            return Float.parseFloat(m_expressionWork.toString());
        }catch (NumberFormatException e){
            throw new ParseException("Undefined within range", 0);
        }

    }
}
