package org.cyreto.core.query;

/**
 * One sort key of a QuerySpecification: a property and its direction.
 */
public class OrderSpecification {

	private final String property;

	private final Direction direction;

	public OrderSpecification(String property, Direction direction) {
		this.property = property;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public Direction getDirection() {
		return direction;
	}

	public enum Direction {
		ASC, DESC;
	}
}
