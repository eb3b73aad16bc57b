/*
 * Evaluates a behavior-tree node's text against the components of a CompositionTree and carries
 * out its effect. parse chooses the work by BehaviorType: assignments and states change a
 * component, guards and selections yield 1 or 0, and output events queue messages on the
 * Scheduler. Attribute names in the text are first replaced by their values. Arithmetic and
 * comparisons are then worked out by splitting the string at an operator and recursing on each
 * side, passing numbers along as the text of a Double.
 */
package bre;

class ExpressionParser {
  /**
   * Every component name handed to the methods below must be found here, since the lookup result
   * is used without a null check.
   */
  CompositionTree ct;
  Scheduler scheduler;
  
  public ExpressionParser(Scheduler scheduler, CompositionTree ct) {
    this.ct = ct;
    this.scheduler = scheduler;
  }
  
  /**
   * Returns 1 when the behavior holds or has been carried out, and 0 when a guard, selection or
   * state test is false. Returns -1 when nothing applied: an empty node, or a guard or selection
   * with no comparison that names none of its component's states.
   */
  int parse(BTNode node) {
    String expression = node.getBehavior();
    if (node.getBehaviorType() == BehaviorType.STATE_REALISATION) {
      // Example: "x:=y+1" with y at "2" becomes "2+1" and evaluates to "3.0", which is stored in
      // attribute x of the node's component.
      int index = expression.indexOf(":=");
      if (index >= 0) {
        String first = expression.substring(0,index);
        String second = expression.substring(index+2);
        second = findAttributes(node.getComponentName(),second);
        ct.getComponent(node.getComponentName()).setAttribute(first, parseAssignmentExpression(second));
        return 1;
      } else {
        // Without ":=" the behavior names a state. The component moves to it only when the text
        // contains one of its states, but the node counts as done either way.
        if (findStates(node.getComponentName(), node.getBehavior())) {
          ct.getComponent(node.getComponentName()).setState(node.getBehavior());
        } 
        findAttributes(node.getComponentName(), node.getBehavior());
        return 1;
      }
    } else if (node.getBehaviorType() == BehaviorType.SELECTION
                 && node.getBehavior().equals("ELSE")) {
      // An ELSE selection is always taken and has no expression to evaluate.
      return 1;
    } else if (node.getBehaviorType() == BehaviorType.SELECTION
                 || node.getBehaviorType() == BehaviorType.GUARD) {
      // Attributes are replaced before comparing, so "x<5" with x at "3" becomes "3<5" and gives
      // 1.
      expression = findAttributes(node.getComponentName(), node.getBehavior());
      int val = parseEvaluationExpression(expression);
      if (val != -1) {
        return val;
      }
      
      // Reached only when the text has no comparison operator. The result is then whether the
      // component's state equals the whole behavior text exactly, although findStates accepts a
      // substring.
      if (findStates(node.getComponentName(), node.getBehavior())) {
        if (ct.getComponent(node.getComponentName()).getState().equals(node.getBehavior())) {
          return 1;
        } else {
          return 0;
        }
      }
    } else if (node.getBehaviorType() != BehaviorType.EMPTY_NODE) {
      // Example: an input event "id(x:=5)" stores "5" in attribute x and rewrites the behavior to
      // "id(x);". An input with no bracket or no ":=" changes nothing but still gives 1.
      if (node.getBehaviorType() == BehaviorType.INTERNAL_INPUT_EVENT
            || node.getBehaviorType() == BehaviorType.EXTERNAL_INPUT_EVENT) {
        String identifier = "";
        String second = "";
        
        int bracket = node.getBehavior().indexOf("(");
        if (bracket >= 0) {
          String first = node.getBehavior().substring(0,bracket);
          second = node.getBehavior().substring(bracket);
          identifier = first;
          second = Message.argument(second);
        }
        int index;
        if (bracket >= 0) {
          index = second.indexOf(":=");
          if (index >= 0) {
            String first = second.substring(0,index);
            String second1 = second.substring(index+2);
            second1 = findAttributes(node.getComponentName(),second1);
            ct.getComponent(node.getComponentName()).setAttribute(first, parseAssignmentExpression(second1));
            
            // After the rewrite the argument holds no ":=", so parsing this node again assigns
            // nothing.
            node.setBehavior(identifier + "(" + first + ");");
          }
          
        }
        
      } else {
        // Output events send their argument evaluated: "out(a+1)" with a at "2" is queued as
        // "out(3.0);". An output with no bracket queues nothing.
        int bracket = node.getBehavior().indexOf("(");
        if (bracket >= 0) {
          String first = node.getBehavior().substring(0,bracket);
          String second = node.getBehavior().substring(bracket);
          String identifier = first;
          String expr =  Message.argument(second);
          // Internal outputs go only to the internal queue.
          if (node.getBehaviorType() == BehaviorType.INTERNAL_OUTPUT_EVENT) {
            expr = findAttributes(node.getComponentName(), expr);
            scheduler.addInternalMessage(identifier + "(" + parseAssignmentExpression(expr) + ");");      
          } else {
            // External outputs go to both queues, and the argument is evaluated once for each.
            expr = findAttributes(node.getComponentName(), expr);
            scheduler.addInternalMessage(identifier + "(" + parseAssignmentExpression(expr) + ");");
            scheduler.addExternalMessage(identifier + "(" + parseAssignmentExpression(expr) + ");");
          }
        }
      }
      // Every input or output event counts as done, whether or not it had a bracket.
      return 1;
    }
    
    // Reached by EMPTY_NODE, and by guards or selections that matched neither a comparison nor a
    // state.
    return -1;
  }
  
  /**
   * Tries +, -, * and / in that order, so * and / bind tighter, and recurses on each side. A '+'
   * or '*' splits at its first occurrence, a '-' or '/' at its last, so both read left to right.
   * Text with none of them comes back unchanged.
   */
  String parseAssignmentExpression(String expression) {
    String ret = plus(expression);
    if (ret != null) 
      return ret;
    
    ret = minus(expression);
    if (ret != null) {
      return ret;
    }
    
    ret = multiply(expression);
    if (ret != null) {
      return ret;
    }
    
    ret = divide(expression);
    if (ret != null) {
      return ret;
    }
    
    return expression;
  }
  
  /**
   * Replaces every occurrence of each of the component's attribute names with that attribute's
   * value, working through the list in order. Names match as plain substrings, so an attribute "a"
   * also matches inside "max", and a null value is written as "null". Example: with x at "10",
   * "x+x" becomes "10+10".
   */
  String findAttributes(String componentName, String expr) {
    for (Attribute attribute : ct.getComponent(componentName).getAttributes()) {
      
      // substitute the attribute's value for each occurrence of its name
      int index = expr.indexOf(attribute.name);
      while (index >= 0) {
        String value = String.valueOf(attribute.value);
        expr = expr.substring(0,index) + value + expr.substring(index+attribute.name.length());
        // The search resumes just past the inserted value, so a value containing the name, such as
        // x at "x1", is not replaced again and the loop ends.
        index = expr.indexOf(attribute.name, index + value.length());
      }
    }
    
    return expr;
  }
  
  /**
   * True when any of the component's states occurs anywhere in str as a substring.
   */
  boolean findStates(String componentName, String str) {
    for (String state : ct.getComponent(componentName).getStates()) {
      int index = str.indexOf(state);
      if (index >= 0) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Accepts only digits and '.', with no sign or exponent. The empty string passes, so an empty
   * operand reaches Double.parseDouble and throws NumberFormatException, and so does "1.2.3".
   */
  boolean isNumber(String str) {
    
    for (int i=0; i<str.length(); i++) {
      char c = str.charAt(i);
      if (!(c == '0' || c == '1' || c=='2' || c=='3' || c=='4'|| c=='5' || 
              c =='6' || c =='7'||c=='8'||c=='9'||c=='.')) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Splits at the first '*'. Each side is parsed directly when it is a plain number and
   * recursively otherwise, and the product comes back as Double text, e.g. "2*3" gives "6.0". Null
   * means no '*' was found, and the caller moves on to the next operator.
   */
  String multiply(String expression) {
    int index = expression.indexOf("*");
    if (index >= 0) {
      double first;
      double second;
      String first1 = expression.substring(0,index);
      String second1 = expression.substring(index+1);
      if (isNumber(first1)) {
        first = Double.parseDouble(first1);
      } else {
        first = Double.parseDouble(parseAssignmentExpression(first1));
      }
      if (isNumber(second1)) {
        second = Double.parseDouble(second1);
      } else {
        second = Double.parseDouble(parseAssignmentExpression(second1));
      }
      String ret = (new Double(first*second)).toString();
      return ret;
    }
    return null;
  }
  
  /**
   * Splits at the last '/': "8/4/2" is "8/4" = 2.0 over "2", giving "1.0". Division by zero
   * follows double rules and gives "Infinity" or "NaN" instead of throwing.
   */
  String divide(String expression) {
    int index = expression.lastIndexOf("/");
    if (index >= 0) {
      double first;
      double second;
      String first1 = expression.substring(0,index);
      String second1 = expression.substring(index+1);
      if (isNumber(first1)) {
        first = Double.parseDouble(first1);
      } else {
        first = Double.parseDouble(parseAssignmentExpression(first1));
      }
      if (isNumber(second1)) {
        second = Double.parseDouble(second1);
      } else {
        second = Double.parseDouble(parseAssignmentExpression(second1));
      }
      String ret = (new Double(first/second)).toString();
      return ret;
    }
    return null;
  }
  
  /**
   * Since plus is tried first, "2*3+1" splits into "2*3" and "1" and gives "7.0"; "1+2+3" adds "1"
   * to "2+3" = 5.0, giving "6.0".
   */
  String plus(String expression) {
    int index = expression.indexOf("+");
    if (index >= 0) {
      double first;
      double second;
      String first1 = expression.substring(0,index);
      String second1 = expression.substring(index+1);
      if (isNumber(first1)) {
        first = Double.parseDouble(first1);
      } else {
        first = Double.parseDouble(parseAssignmentExpression(first1));
      }
      if (isNumber(second1)) {
        second = Double.parseDouble(second1);
      } else {
        second = Double.parseDouble(parseAssignmentExpression(second1));
      }
      String ret = (new Double(first+second)).toString();
      return ret;
    }
    return null;
  }
  
  /**
   * Splits at the last '-': "8-3-2" is "8-3" = 5.0 minus "2", giving "3.0". A leading sign as in
   * "-3" leaves an empty left side, which Double.parseDouble rejects with NumberFormatException.
   */
  String minus(String expression) {
    int index = expression.lastIndexOf("-");
    if (index >= 0) {
      double first;
      double second;
      String first1 = expression.substring(0,index);
      String second1 = expression.substring(index+1);
      if (isNumber(first1)) {
        first = Double.parseDouble(first1);
      } else {
        first = Double.parseDouble(parseAssignmentExpression(first1));
      }
      if (isNumber(second1)) {
        second = Double.parseDouble(second1);
      } else {
        second = Double.parseDouble(parseAssignmentExpression(second1));
      }
      String ret = (new Double(first-second)).toString();
      return ret;
    }
    return null;
  }
  
  /**
   * Returns the first 1 or 0 that a comparison gives, and -1 when the text holds none of the
   * operators. "<=" and ">=" are tried before "<" and ">", because otherwise "a<=b" would split at
   * '<' into "a" and "=b".
   */
  int parseEvaluationExpression(String expression) {
    int ret = lessThanEqual(expression);
    if (ret != -1) {
      return ret;
    }
    ret = lessThan(expression);
    if (ret != -1) {
      return ret;
    }
    ret = greaterThanEqual(expression);
    if (ret != -1) {
      return ret;
    }
    ret = greaterThan(expression);
    if (ret != -1) {
      return ret;
    }
    ret = equals(expression);
    if (ret != -1) {
      return ret;
    }
    return -1;
  }
  
  /**
   * Both sides are evaluated as arithmetic and then compared as doubles: 1 if the left is smaller,
   * 0 if not, -1 when there is no '<'.
   */
  int lessThan(String expression) {
    int index = expression.indexOf("<");
    if (index >= 0) {
      double first;
      double second;
      first = Double.parseDouble(parseAssignmentExpression(expression.substring(0,index)));
      second = Double.parseDouble(parseAssignmentExpression(expression.substring(index+1)));
      
      if (first < second) {
        return 1;
      } else {
        return 0;
      }
    }
    return -1;
  }
  
  /**
   * Runs before lessThan, so "3<=3" splits into "3" and "3" and gives 1.
   */
  int lessThanEqual(String expression) {
    int index = expression.indexOf("<=");
    if (index >= 0) {
      double first;
      double second;
      first = Double.parseDouble(parseAssignmentExpression(expression.substring(0,index)));
      second = Double.parseDouble(parseAssignmentExpression(expression.substring(index+2)));
      
      if (first <= second) {
        return 1;
      } else {
        return 0;
      }
    }
    return -1;
  }
  
  int greaterThan(String expression) {
    int index = expression.indexOf(">");
    if (index >= 0) {
      double first;
      double second;
      first = Double.parseDouble(parseAssignmentExpression(expression.substring(0,index)));
      second = Double.parseDouble(parseAssignmentExpression(expression.substring(index+1)));
      
      if (first > second) {
        return 1;
      } else {
        return 0;
      }
    }
    return -1;
  }
  
  /**
   * Runs before greaterThan for the same reason, so "4>=5" gives 0.
   */
  int greaterThanEqual(String expression) {
    int index = expression.indexOf(">=");
    if (index >= 0) {
      double first;
      double second;
      first = Double.parseDouble(parseAssignmentExpression(expression.substring(0,index)));
      second = Double.parseDouble(parseAssignmentExpression(expression.substring(index+2)));
      
      if (first >= second) {
        return 1;
      } else {
        return 0;
      }
    }
    return -1;
  }
  
  /**
   * Reached only when the text has no '<' or '>', so this '=' is never part of "<=" or ">=". The
   * two sides must be exactly the same double: "0.1+0.2=0.3" gives 0, because the left side
   * evaluates to 0.30000000000000004.
   */
  int equals(String expression) {
    int index = expression.indexOf("=");
    if (index >= 0) {
      double first;
      double second;
      first = Double.parseDouble(parseAssignmentExpression(expression.substring(0,index)));
      second = Double.parseDouble(parseAssignmentExpression(expression.substring(index+1)));
      
      if (first == second) {
        return 1;
      } else {
        return 0;
      }
    }
    return -1;
  }
  
  int increase(String expression) {
    return 0;
  }
  
  int decrease(String expression) {
    return 0;
  }
}
