package bre;

/**
 * Identifier/expression pair; the parser itself queues plain strings of the form
 * identifier(value).
 */
class Message {
  public String identifier;
  public String expression;

  /**
   * The text from after the '(' that bracketed starts with to before its closing ')', which a ';'
   * may follow: "(x);" and "(x)" both give "x".
   */
  static String argument(String bracketed) {
    return bracketed.substring(1, bracketed.length()-(bracketed.endsWith(";") ? 2 : 1));
  }
}
