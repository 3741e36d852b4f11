package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.function.BinaryOperator;

/**
 * Support for working with SQL results.
 */
public class SqlResultSetSupport {
	
	/**
	 * Iterate over the values from the results of an operation, synchronously.
	 * 
	 * @param supplier
	 *            the supplier for the {@link ResultSet} to iterate over.
	 * @param consumer
	 *            the consumer for a given result
	 */
	public static void iterate(ResultSetSupplier supplier, ResultSetValueConsumer consumer) {
		Preconditions.checkNotNull(supplier, "Must provide a supplier");
		Preconditions.checkNotNull(consumer, "Must provide a consumer");
		SqlCheckedExecutor.run(() -> {
			// The ResultSet is closed after iteration, even when the consumer throws.
			try (ResultSet resultSet = supplier.create()) {
				while (resultSet.next()) {
					consumer.consume(resultSet);
				}
			}
		});
	}

	/**
	 * Reduce the values from the results of an operation.
	 * 
	 * @param supplier
	 *            the supplier for the {@link ResultSet} to reduce.
	 * @param function
	 *            the projection function to apply for each result.
	 * @param accumulator
	 *            the binary operation to accumulate reduced values; may not be <code>null</code>.
	 * @return an empty {@link Optional} if the {@link ResultSet} provided no values; otherwise an {@link Optional}
	 *         holding the reduced value.
	 * 
	 * @see Stream#reduce(java.util.function.BinaryOperator)
	 * @see Collectors#reducing(java.util.function.BinaryOperator)
	 * @see Collectors#reducing(Object, java.util.function.BinaryOperator)
	 * @see Collectors#reducing(Object, java.util.function.Function, java.util.function.BinaryOperator)
	 */
	public static <T> Optional<T> reduce(ResultSetSupplier supplier, ResultSetValueFunction<T> function,
			BinaryOperator<T> accumulator) {
		Preconditions.checkNotNull(supplier, "Must provide a supplier");
		Preconditions.checkNotNull(function, "Must provide a function");
		Preconditions.checkNotNull(accumulator, "Must provide an accumulator");
		return SqlCheckedExecutor.call(() -> {
			try (ResultSet resultSet = supplier.create()) {
				// Stays null until the first row, so an empty result yields an empty Optional and
				// the accumulator is never called with only one value.
				T reduction = null;
				if (resultSet.next()) {
					reduction = function.apply(resultSet);
				}
				while (resultSet.next()) {
					// If function or accumulator returns null, later steps receive null and a
					// final null is reported as empty.
					reduction = accumulator.apply(reduction, function.apply(resultSet));
				}
				return Optional.ofNullable(reduction);
			}
		});
	}

	/**
	 * An operation to execute against the provided {@link ResultSet}.
	 */
	@FunctionalInterface
	public interface ResultSetValueConsumer {
		void consume(ResultSet resultSet) throws SQLException;
	}

	/**
	 * An operation to extract a value
	 */
	@FunctionalInterface
	public interface ResultSetValueFunction<T> {
		T apply(ResultSet resultSet) throws SQLException;
	}

	/**
	 * A provider of {@link ResultSet}. Wraps a
	 * {@link Statement#executeQuery(String)}/{@link PreparedStatement#executeQuery()} request.
	 */
	@FunctionalInterface
	public interface ResultSetSupplier {
		ResultSet create() throws SQLException;
	}

	private SqlResultSetSupport() {
	}
}
