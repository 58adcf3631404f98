/*
 * Empty class whose instances carry no fields, only their type.
 */
package payload;

public class Payload {
}
