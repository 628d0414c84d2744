/*
 * Checks a typed band math expression and turns it from infix into postfix order. removeBlanks
 * strips whitespace first; validate then runs matchParenthesis, checkInvalidPositions and
 * checkOperators and returns the first code that is not OK; display prints that code's message and
 * opens an error dialog when it is not OK. convert runs only on an OK expression and fills target
 * with output tokens through a private operator stack. push and pop share the field top as that
 * stack's index, and convert finally reuses top as the number of tokens written. main wires these
 * steps together from an input dialog and prints the result.
 */
package edu.gallalin.itsc.ivics.bandmath;

import javax.swing.JOptionPane;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class BandMathParser implements BandMathConstants {
	/**
	 * Output tokens of convert, sized to the expression length because no token is shorter than
	 * one character; only the first top entries hold results.
	 */
	private String target[];
	private String str;
	/**
	 * Index of the last item on convert's stack while converting (-1 when empty), then the count
	 * of tokens placed in target once convert returns.
	 */
	public int top;

	public BandMathParser()
	{}
	
	public static void main(String args[])
	{
		
		String temp[]=null;
		BandMathParser obj = new BandMathParser();
		obj. str= JOptionPane.showInputDialog(
				"Enter String to be evaluated:");
		
		if(obj.str!=null&&obj.str.length()>0)
		{
			obj.str=obj.removeBlanks(obj.str);
			int res=obj.validate(obj.str);
			obj.display(obj.str,res);
			obj.target=new String[obj.str.length()];
			// Conversion runs only for a valid expression; otherwise top keeps its initial value
			// of 0 on this new object and the printed stack is empty.
			if(res==OK)
				obj.convert(obj.str,obj.target);
			// Copies just the top tokens written by convert, so the unused tail of target is not
			// printed.
			temp=new String[obj.top];
			
			for(int i=0;i<obj.top;i++ )
			{
				temp[i]=obj.target[i];
				
			}
			
			System.out.print("Expression stack : [ ");

			for(String s:temp)
				System.out.print(s+ " ");
			System.out.print("] ");
		}
	}

	public  void display(String str,int res)
	{
		String msg=null;
		switch(res)
		{
		case OK:
			msg="Expression : "+str+"\tValidation : OK";
			break;
		case ERROR_OPENING_PARENTHESIS_AFTER_VARIABLE:
			msg="Opening Parenthesis After Variable";break;
		case ERROR_CLOSING_PARENTHESIS_AFTER_OPERATOR:
			msg="Closing Parenthesis After Operator";break;
		case ERROR_CONSECUTIVE_OPERATORS:
			msg="consecutive Operators";break;
		case ERROR_MISSING_LEFT_PARENTHESIS:
			msg="Missing Left Parenthesis";break;
		case ERROR_MISSING_RIGHT_PARENTHESIS:
			msg="Missing Right Parenthesis";break;
		case ERROR_INVALID_IDENTIFIER_AFTER_OPENING_PARENTHESIS:
			msg="Invalid Identifier After Opening Parenthesis";break;
		case ERROR_INVALID_OPERATORS:
			msg="Invalid Operator";break;
		case ERROR_INVALID_DECIMAL_POSITION:
			msg="Invalid Decimal Position";break;
		case ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR:
			msg="Invalid Identifier After Operator";break;
		case ERROR_INVALID_TERMINATION_OF_EXPRESSION:
			msg="Invalid Termination of Expression";break;
		case STACK_FULL:
			msg="Stack Full";break;
		default:
		}
		
		System.out.println(msg);
		// Only failures get a dialog; a valid expression is reported on standard output alone.
		if(res!=OK){		
		MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(),"Invalid Expression : "+str,null, msg,
				MessageDialog.NONE, new String[] { "OK" }, 0);
		md.open();
		}
	}

	public String removeBlanks(String str)
	{
		String result=new String();

		int k=0,j;

		// Each run of characters between whitespace is copied, with k marking where the current
		// run starts. For "a + b" the runs are "a" and "+", the final concat adds "b", and the
		// result is "a+b"; an empty input gives an empty string.
		for(j=0;j<str.length();j++)
		{
			if(Character.isWhitespace(str.charAt(j)))
			{
				result=result.concat(str.substring(k, j));
				k=j+1;
			}
		}
		result=result.concat(str.substring(k, j));
		return result;
	}

	public int validate(String str)
	{
		// The checks run in this order and the first failure wins, so unbalanced parentheses hide
		// any later error. str must be non-empty, because checkInvalidPositions reads its last
		// character.
		int err=OK;
		err=matchParenthesis(str);

		if(err!=OK)
			return err;

		err=checkInvalidPositions(str);
		if(err!=OK)
			return err;
		err=checkOperators(str);
		if(err!=OK)
			return err;
		return OK;
	}
	public static int checkOperators(String str)
	{
		// An expression fails only when it holds neither a function name nor any of the five
		// operator characters: "a" or "(3)" fails, while "a-b" passes. The test is by substring,
		// so "cost" counts as containing "cos".
		if(!(str.contains("log"))&&!(str.contains("ln"))&&!(str.contains("exp"))&&!(str.contains("sin"))&&!(str.contains("cos"))&&!(str.contains("tan"))){
			if(!(str.contains("+"))&&!(str.contains("-"))&&!(str.contains("*"))&&!(str.contains("/"))&&!(str.contains("^")))

				return ERROR_INVALID_OPERATORS;
		}
		return OK;
	}


	/**
	 * Returns 9 for a function name not followed by '(', 2 for an operator before ')', 3 for
	 * adjacent operators (so "a*-b" gives 3), 6 for a bad character after '(', 1 for a variable
	 * before '(', 8 for a '.' without digits on both sides, 7 for a character that is no letter,
	 * digit, '.', operator or parenthesis, and 10 for an operator or function name at the end.
	 */
	private int checkInvalidPositions(String str)
	{
		int i;
		String temp=str;
		// Each function-name loop visits every occurrence by cutting temp just after the match and
		// requires '(' right after it. A name at the very end passes here and is caught by the
		// position scan below as an invalid termination.
		if(str.contains("log"))
			while(temp.contains("log"))
			{

				i=temp.indexOf("log");
				if(i+3<temp.length()&&temp.charAt(i+3)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+3);
			}
		temp=str;
		if(str.contains("ln"))
			while(temp.contains("ln"))
			{
				i=temp.indexOf("ln");
				if(i+2<temp.length()&&temp.charAt(i+2)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+2);
			}


		temp=str;
		if(str.contains("exp"))
			while(temp.contains("exp"))
			{

				i=temp.indexOf("exp");
				if(i+3<temp.length()&&temp.charAt(i+3)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+3);
			}

		temp=str;
		if(str.contains("sin"))
			while(temp.contains("sin"))
			{

				i=temp.indexOf("sin");
				if(i+3<temp.length()&&temp.charAt(i+3)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+3);
			}

		temp=str;
		if(str.contains("cos"))
			while(temp.contains("cos"))
			{

				i=temp.indexOf("cos");
				if(i+3<temp.length()&&temp.charAt(i+3)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+3);
			}
		temp=str;
		if(str.contains("tan"))
			while(temp.contains("tan"))
			{

				i=temp.indexOf("tan");
				if(i+3<temp.length()&&temp.charAt(i+3)!='(')
					return ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR;
				temp=temp.substring(i+3);
			}
		// A character that is no letter, digit, '.', operator or parenthesis cannot be converted.
		if(!str.matches("[\\p{L}\\p{Nd}.+\\-*/^()]*"))
			return ERROR_INVALID_OPERATORS;
		for(int ind=0;ind<str.length();ind++)
		{

			// The last character has no successor; it is examined after the loop.
			if(ind+1<str.length()){
				if(str.charAt(ind)=='+'||str.charAt(ind)=='-'||str.charAt(ind)=='*'||str.charAt(ind)=='/'||str.charAt(ind)=='^')
				{
					if(str.charAt(ind+1)==')')
						return ERROR_CLOSING_PARENTHESIS_AFTER_OPERATOR;
					if(str.charAt(ind+1)=='+'||str.charAt(ind+1)=='-'||str.charAt(ind+1)=='*'||str.charAt(ind+1)=='/'||str.charAt(ind+1)=='^')
						return ERROR_CONSECUTIVE_OPERATORS;

				}
				else if(str.charAt(ind)=='(')
				{
					// A '(' may be followed only by another '(', a '-', or a letter or digit, so
					// "(-a)" passes and "(*a)" fails.
					if(!(str.charAt(ind+1)=='('||str.charAt(ind+1)=='-'||Character.isLetterOrDigit(str.charAt(ind+1))))
						return ERROR_INVALID_IDENTIFIER_AFTER_OPENING_PARENTHESIS;
				}

				else if(Character.isLetterOrDigit(str.charAt(ind)))
				{

					// With three or more characters left, a letter or digit directly before '(' is
					// rejected unless a function name starts here, so in "a(b)" the 'a' fails.
					// When a name does start here, the branches below either report it as ending
					// the expression or move ind past it so its letters are not checked again; for
					// "sin(x)" ind goes from 0 to 2 and the loop increment lands on '('.
					if(ind+3<str.length()&&!(str.substring(ind,ind+3).equals("log"))&&!(str.substring(ind,ind+2).equals("ln"))&&!(str.substring(ind,ind+3).equals("exp"))&&!(str.substring(ind,ind+3).equals("sin"))&&!(str.substring(ind,ind+3).equals("cos"))&&!(str.substring(ind,ind+3).equals("tan")))
					{
						if(str.charAt(ind+1)=='(')
							return ERROR_OPENING_PARENTHESIS_AFTER_VARIABLE;
					}
					else if(ind+3<=str.length()&&str.substring(ind,ind+3).equals("log"))
					{
						if(ind+3==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+2;
					}
					else if(ind+2<=str.length()&&str.substring(ind,ind+2).equals("ln"))
					{
						if(ind+2==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+1;
					}
					else if(ind+3<=str.length()&&str.substring(ind,ind+3).equals("exp"))
					{
						if(ind+3==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+2;
					}
					else if(ind+3<=str.length()&&str.substring(ind,ind+3).equals("sin"))
					{
						if(ind+3==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+2;
					}
					else if(ind+3<=str.length()&&str.substring(ind,ind+3).equals("cos"))
					{
						if(ind+3==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+2;
					}
					else if(ind+3<=str.length()&&str.substring(ind,ind+3).equals("tan"))
					{
						if(ind+3==str.length())
							return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
						else
							ind=ind+2;
					}

				}
				else if(str.charAt(ind)=='.'){

					// ind-1<0 covers a leading '.', so ".5" fails, and so does "1.a".
					if(ind-1<0 || !(Character.isDigit(str.charAt(ind-1))) || !(Character.isDigit(str.charAt(ind+1))))
						return ERROR_INVALID_DECIMAL_POSITION;
				}
			}
		}
		// An operator cannot end the expression, and a final '.' needs a digit before it.
		char last=str.charAt(str.length()-1);
		if(last=='+'||last=='-'||last=='*'||last=='/'||last=='^')
			return ERROR_INVALID_TERMINATION_OF_EXPRESSION;
		if(last=='.'&&(str.length()<2||!Character.isDigit(str.charAt(str.length()-2))))
			return ERROR_INVALID_DECIMAL_POSITION;

		return OK;
	}



	/**
	 * A run of letters, digits and '.' goes to target as one operand unless it names a function,
	 * and a '(' is pushed. An operator first moves stacked operators of equal or higher priority
	 * to target and is then pushed; a ')' moves operators out until the matching '(', which is
	 * dropped. For "a-b", target becomes a, b, - and top ends at 3.
	 */
	public void convert(String str,String []target)
	{
		// ind1 scans str, ind2 counts the tokens written to target, and ind3 marks where the
		// current operand or name started.
		int ind1=0,ind2=0,ind3=0;
		String stack[]=new String[str.length()];
		top=-1;

		// flag becomes 1 once a step consumes the last character, which ends the loop.
		int flag=0;
		do{
			if(Character.isLetterOrDigit(str.charAt(ind1)))
			{ind3=ind1;
			while(Character.isLetterOrDigit(str.charAt(ind1))||str.charAt(ind1)=='.')
			{
				ind1++;
				if(ind1>=str.length())
				{
					flag=1;
					break;
				}
			}

			// A name that runs to the end of str is emitted as an operand, because flag is already
			// 1; validate rejects such input as an invalid termination.
			if(flag!=1&&(str.substring(ind3, ind1).equals("log")||str.substring(ind3, ind1).equals("ln")||str.substring(ind3, ind1).equals("exp")||str.substring(ind3, ind1).equals("sin")||str.substring(ind3, ind1).equals("cos")||str.substring(ind3, ind1).equals("tan"))){
				String opr=pop(stack);
				// pop returns STACK_EMPTY_STRING for an empty stack; that value is never pushed back.
				if(!opr.equals(STACK_EMPTY_STRING)){
					// "(" and STACK_EMPTY_STRING have priority 0, so popping stops at an open
					// parenthesis or an empty stack.
					while(priority(opr)>=priority(str.substring(ind3, ind1)))
					{
						target[ind2]=(opr);
						ind2++;
						opr=pop(stack);
					}
					if(!opr.equals(STACK_EMPTY_STRING))
						push(stack,opr);
				}
				push(stack,str.substring(ind3, ind1));
			}

			else{
				// The whole run, dots included, becomes one token, so "2.5" is a single entry.
				target[ind2]="";
				target[ind2]=target[ind2].concat(str.substring(ind3, ind1));
				ind2++;
			}
			}

			// The '(', operator and ')' steps can all run in one pass, so each first checks ind1
			// against the length in case an earlier step consumed the last character.
			if((ind1<str.length())&&str.charAt(ind1)=='(')
			{
				push(stack,str.substring(ind1, ind1+1));
				ind1++;
				if(ind1>=str.length())
					flag=1;
			}

			if((ind1<str.length())&&(str.charAt(ind1)=='+'||str.charAt(ind1)=='-'||str.charAt(ind1)=='*'||str.charAt(ind1)=='/'||str.charAt(ind1)=='^')){
				if(top!=-1){
					String opr=pop(stack);
					if(!opr.equals(STACK_EMPTY_STRING)){
						// Popping continues while the stacked rank is equal or higher, so
						// operators of one rank are emitted left to right: "a-b-c" gives a, b, -,
						// c, -, and '^' is handled the same way.
						while(priority(opr)>=priority(str.substring(ind1, ind1+1)))
						{

							target[ind2]=(opr);
							ind2++;
							opr=pop(stack);
						}
						if(!opr.equals(STACK_EMPTY_STRING))
							push(stack,opr);

						push(stack,str.substring(ind1, ind1+1));
					}
				}
				else
					push(stack,str.substring(ind1, ind1+1));
				ind1++;
				if(ind1>=str.length())
					flag=1;
			}

			if((ind1<str.length())&&str.charAt(ind1)==')'){
				String opr=pop(stack);

				// Each ')' pops down to its "(", which is consumed here and not copied to target;
				// this relies on the parenthesis check in validate.
				while(!opr.equals("(")){
					target[ind2]=(opr);
					ind2++;
					opr=pop(stack);		
				}
				ind1++;
				if(ind1>=str.length())
					flag=1;
			}

		}while(flag!=1);

		// Operators still on the stack go to target last, topmost first.
		while(top!=-1)
		{
			String opr=pop(stack);

			target[ind2]=(opr+"");
			ind2++;
		}
		// top now holds the token count rather than a stack index, and main reads it as a count.
		top=ind2;
	}
	/**
	 * Function names share the top rank with '^', then come '*' and '/', then '+' and '-';
	 * anything else, "(" included, ranks 0.
	 */
	private int priority(String opr) {
		if(opr.equals("log")||opr.equals("ln")||opr.equals("exp")||opr.equals("sin")||opr.equals("cos")||opr.equals("tan")||opr.equals("^"))
			return HIGHEST_PRIORITY;
		if(opr.equals("*")||opr.equals("/"))
			return HIGH_PRIORITY;
		if(opr.equals("+")||opr.equals("-"))
			return LOW_PRIORITY;
		else return 0;
	}

	/**
	 * A ')' before its '(', so also an extra ')', gives 4; an extra '(' gives 5.
	 */
	private int matchParenthesis(String str)
	{
		// The running count must never drop below zero, so "a)(b" fails as a missing left
		// parenthesis at the ')', even though its counts balance overall.
		int i,parenthesis=0;
		for(i=0;i<str.length();i++){
			if(str.charAt(i)=='(')
				parenthesis++;
			else if(str.charAt(i)==')'&&--parenthesis<0)
				return ERROR_MISSING_LEFT_PARENTHESIS;
		}
		if(parenthesis>0)
			return ERROR_MISSING_RIGHT_PARENTHESIS;
		else return OK;
	}


	private void push(String []stack, String str)
	{
		if(top==stack.length-1)
			display(str,STACK_FULL);
		stack[++top]=str;
	}
	private String pop(String []stack)
	{
		if(top==-1){
			return STACK_EMPTY_STRING;
		}
		return stack[top--];
	}
}
