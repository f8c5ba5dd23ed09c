package com.taltelix.homekit.mylib.sudoku;

import java.util.Random;

/**
 * Game logic on the grid held by SudokuActivity. Column s of sudoku[729][82] is the grid after s
 * placements; cell c (0 to 80, row-major) owns rows 9c to 9c+8, and its entry k holds k+1 while
 * digit k+1 is possible, 0 once it is ruled out, and k+11 once it is placed.
 */
public class SudokuMethods {
    private static final Random random = new Random();

    /**
     * Column 0 becomes the empty grid: every entry of every cell holds its candidate.
     */
    public static void start(byte[][] sudoku) {
        for (int row = 0; row < 729; row++) {
            sudoku[row][0] = (byte) (row % 9 + 1);
        }
    }

    /**
     * Places digit number+1 in cell position as column step+1, if it is still a candidate there
     * in column step and step is below 81. Returns step+1 then, otherwise step.
     */
    public static byte select(byte[][] sudoku, byte number, byte position, byte step) {
        if (step >= 81 || sudoku[9 * position + number][step] != number + 1) {
            return step;
        }
        for (int row = 0; row < 729; row++) {
            sudoku[row][step + 1] = sudoku[row][step];
        }
        int next = step + 1;
        for (int k = 0; k < 9; k++) {
            sudoku[9 * position + k][next] = (byte) (k == number ? number + 11 : 0);
        }
        int x = position % 9, y = position / 9;
        int boxX = x - x % 3, boxY = y - y % 3;
        for (int i = 0; i < 9; i++) {
            ruleOut(sudoku, number, y * 9 + i, next); // row
            ruleOut(sudoku, number, i * 9 + x, next); // column
            ruleOut(sudoku, number, (boxY + i / 3) * 9 + boxX + i % 3, next); // box
        }
        return (byte) next;
    }

    private static void ruleOut(byte[][] sudoku, byte number, int cell, int column) {
        if (sudoku[9 * cell + number][column] == number + 1) {
            sudoku[9 * cell + number][column] = 0;
        }
    }

    /**
     * Completes the grid from column startStep by backtracking, one placement a column, and leaves
     * SudokuActivity.step on 81 once solved, or on startStep when there is no solution.
     */
    public static void trysudoku(byte[][] sudoku, byte startStep) {
        SudokuActivity.step = solve(sudoku, startStep) ? (byte) 81 : startStep;
    }

    private static boolean solve(byte[][] sudoku, byte step) {
        if (step >= 81) {
            return true;
        }
        // the open cell with the fewest candidates, ties broken at random
        int best = -1, fewest = 10, ties = 0;
        for (int cell = 0; cell < 81; cell++) {
            int count = 0;
            boolean placed = false;
            for (int k = 0; k < 9; k++) {
                byte value = sudoku[9 * cell + k][step];
                if (value > 10) {
                    placed = true;
                } else if (value > 0) {
                    count++;
                }
            }
            if (placed) {
                continue;
            }
            if (count < fewest) {
                fewest = count;
                best = cell;
                ties = 1;
            } else if (count == fewest && random.nextInt(++ties) == 0) {
                best = cell;
            }
        }
        if (fewest == 0) {
            return false;
        }
        byte[] digits = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        for (int i = 8; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte swap = digits[i];
            digits[i] = digits[j];
            digits[j] = swap;
        }
        for (byte digit : digits) {
            byte next = select(sudoku, digit, (byte) best, step);
            if (next != step && solve(sudoku, next)) {
                return true;
            }
        }
        return false;
    }
}
