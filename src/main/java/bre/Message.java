package bre;

/**
 * Identifier/expression pair; the parser itself queues plain strings of the form
 * identifier(value).
 */
class Message {
  public String identifier;
  public String expression;
}
