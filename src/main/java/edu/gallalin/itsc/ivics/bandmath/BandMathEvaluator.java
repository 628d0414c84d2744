package edu.gallalin.itsc.ivics.bandmath;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/*
 * 
 * This class will evaluate the expression entered by user into the dialog
 * 
 */
public class BandMathEvaluator {

	/**
	 * Index of the top of the stack, shared across all pixels. A balanced postfix expression
	 * brings it back to -1 after each pixel's final pop.
	 */
	private int top = -1;
	private Map<String, float[]> varValueMap = null;
	private float[] result = null;

	// Calculate the value of expression
	public float[] calculate(String[] exprStack, Map<String, GliderChannel> varChannelMap, GliderObject gliderObj,
			BandMathDialog bmDlg) throws IOException, IllegalArgumentException {

		float value = 0;
		int ind = 0;
		varValueMap = new HashMap<String, float[]>();
		// Populate the map with variables and their corresponding
		// float[] image data

		for (String var : varChannelMap.keySet()) {
			GliderChannel gch = varChannelMap.get(var);
			float[] scaledValues = gch.readScaledImage(gliderObj.getNcfile());
			varValueMap.put(var, scaledValues);
		}

		// For example, with a range of 100 and 1000 pixels, pixel 250 reports 25.
		int progressRange = bmDlg.getMaxProgress() - bmDlg.getMinProgress();
		float curr = 0f;
		bmDlg.setProgress(curr);
		// The pixel count comes from the first bound channel, so every bound channel must be that
		// length. An empty map throws here.
		float[] tempArr = (float[]) varValueMap.values().toArray()[0];
		int channelSize = tempArr.length;

		result = new float[channelSize];

		// For every value of the scaledValues
		int i;
		for (i = 0; i < channelSize; i++) {
			ind = 0;
			// exprStack is in postfix order. Each pixel evaluates it on a fresh stack, using that
			// pixel's value for every variable.
			float[] stack = new float[exprStack.length];
			// Check every string in the expression stack
			while (ind < exprStack.length) {
				String token = exprStack[ind];
				if (token.equals("log") || token.equals("ln") || token.equals("exp") || token.equals("sin")
						|| token.equals("cos") || token.equals("tan")) {
					// Unary functions replace the top value. log and ln both compute the natural
					// log.
					float operand = pop(stack);
					if (token.equals("log") || token.equals("ln")) {
						value = (float) Math.log(operand);
						push(stack, value);
					} else if (token.equals("exp")) {
						value = (float) Math.exp(operand);
						push(stack, value);
					} else if (token.equals("sin")) {
						value = (float) Math.sin(operand);
						push(stack, value);
					} else if (token.equals("cos")) {
						value = (float) Math.cos(operand);
						push(stack, value);
					} else if (token.equals("tan")) {
						value = (float) Math.tan(operand);
						push(stack, value);
					}
				} else if (token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/")
						|| token.equals("^")) {
					// B is popped first, so "a b -" computes a - b.
					float operandB = pop(stack);
					float operandA = pop(stack);
					switch (token.charAt(0)) {
						case '+':
							value = operandA + operandB;
							break;
						case '-':
							value = operandA - operandB;
							break;
						case '*':
							value = operandA * operandB;
							break;
						case '/':
							if (operandB != 0) {
								value = operandA / operandB;
							} else {
								// One zero divisor aborts the whole calculation, and no result
								// array is returned.
								throw new IllegalArgumentException("Divide by zero error");
							}
							break;
						case '^':
							value = (float) Math.pow(operandA, operandB);
							break;
						default:
							break;
					}
					push(stack, value);
				}
				// Check for any real numbers in the stack, signed ones such as -3 or 1e-5 included
				else if (token.matches("^[-+]?[0-9]+[.]?[0-9]*([eE][-+]?[0-9]+)?$")) {
					push(stack, Float.parseFloat(token));
				} else {
					// Push the value of the expression variable for every index
					push(stack, varValueMap.get(token)[i]);
				}
				ind++;
			}
			// After the last token, the single remaining value is the pixel's result.
			value = pop(stack);
			result[i] = value;
			curr = ((float) i / (float) channelSize) * (float) progressRange;
			bmDlg.setProgress(curr);
			// Checked once per pixel. A null return tells the dialog to skip writing output.
			if (Thread.interrupted()) {
				System.err.println("*** In BandMathEvaluator: Thread interrupted - Returning null float[] ***");
				return null;
			}
		}
		// Here i equals channelSize, so the full range is reported.
		curr = ((float) i / (float) channelSize) * (float) progressRange;
		bmDlg.setProgress(curr);
		return result;
	}

	// Push values into the stack
	private void push(float[] stack, float c) {
		if (top == stack.length - 1) {
			System.out.println("Stack Full");
		}
		stack[++top] = c;
	}

	// Pop values from the stack
	private float pop(float[] stack) {
		// Popping an empty stack yields -1 instead of throwing.
		if (top == -1) {
			return BandMathConstants.STACK_EMPTY_FLOAT;
		}
		return stack[top--];
	}
}
