/*
 * Holds a float matrix as one row-major array of rows * cols entries, read back by row and column.
 */
package com.torderix.demo.Foundation;

public class Matrix {
    public float m_data[];
    public int m_rows = 0;
    public int m_cols = 0;

    public Matrix(int rows, int cols) {
        m_rows = rows;
        m_cols = cols;
        m_data = new float [rows * cols];
    }

    /**
     * Copies the first rows * cols values of data, so later changes to the caller's array do not
     * reach the matrix; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Matrix(int rows, int cols, float data[]) {
        m_rows = rows;
        m_cols = cols;

        int len = rows * cols;
        m_data = new float[len];
        for (int i = 0; i < len; i++) {
            m_data[i] = data[i];
        }
    }

    /**
     * Row-major indexing: in a 3x4 matrix, at(1, 2) reads m_data[1 * 4 + 2], which is m_data[6].
     */
    public float at(int row, int col) {
        return m_data[row * m_cols + col];
    }

    public Matrix multiply(Matrix op) {
        Matrix result = new Matrix(m_rows, op.m_cols);
        for (int i = 0; i < m_rows; i++) {
            for (int j = 0; j < op.m_cols; j++) {
                float sum = 0;
                for (int k = 0; k < m_cols; k++) {
                    float tmp1 = m_data[i * m_cols + k];
                    float tmp2 = op.m_data[k * op.m_cols + j];
                    float tmp = tmp1 * tmp2;
                    sum += tmp;
                }
                result.m_data[i * result.m_cols + j] = sum;
            }
        }
        return result;
    }
}
